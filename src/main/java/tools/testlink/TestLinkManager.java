package tools.testlink;

import com.EgeaCom;
import java.util.HashMap;

public class TestLinkManager {

	public TestLinkManager(EgeaCom egea, String url, String apiKey, String proyecto, String testPlan, String build) throws Exception {
	}

	public int getTlTestPlanId() throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias, String bugId) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}
}
