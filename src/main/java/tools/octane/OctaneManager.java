package tools.octane;

import com.EgeaCom;
import java.util.HashMap;

public class OctaneManager {

	public OctaneManager(EgeaCom egea, String url, String clientId, String clientSecret, String sharedSpaceId, String workspaceId, String releaseId, String testSuiteName, String suiteRunName, String appModuleName) throws Exception {
	}

	public String getTestSuiteId() throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public String getSuiteRunId() throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void setTestId(String testId) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public String getTestRunId() throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void setTestRunId(String testRunId) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias, String bugId) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public String reportaDefecto(String titulo, String trazas, HashMap<String, String> datos, String rutaEvidencias) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public String getStatusIssue(String idDefecto) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public int getCountDescriptionIssue(String idDefecto) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void linkDefectToTests(String idDefecto, String testSuiteId, String testId) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void linkDefectToRuns(String idDefecto, String suiteRunId, String runId) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}
}
