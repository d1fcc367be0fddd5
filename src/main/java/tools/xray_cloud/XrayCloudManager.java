package tools.xray_cloud;

import com.EgeaCom;
import java.util.HashMap;

public class XrayCloudManager {

	public XrayCloudManager(EgeaCom egea, String clientId, String clientSecret, String projectName, String testPlanName, String testExecutionName) throws Exception {
	}

	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias, String bugId) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void apiLinkDefectToTest(String testCaseId, String idDefecto) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}
}
