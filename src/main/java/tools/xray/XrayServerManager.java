package tools.xray;

import com.EgeaCom;
import java.util.HashMap;

public class XrayServerManager {

	public XrayServerManager(EgeaCom egea, String url, String user, String pass, String projectName, String testPlanName, String testExecutionName) throws Exception {
	}

	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias, String bugId) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void apiLinkDefectToTest(String testCaseId, String idDefecto) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}
}
