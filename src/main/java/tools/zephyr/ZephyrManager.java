package tools.zephyr;

import com.EgeaCom;
import java.util.HashMap;

public class ZephyrManager {

	public ZephyrManager(EgeaCom egea, String url, String user, String pass, String proyecto, String ciclo, String version, String folder) throws Exception {
	}

	public String getZpIdCiclo() throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void reportaStep(String testCaseId, int ordenStep, String resultado) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void linkIssueToTest(String idDefecto, String idCP) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public void linkIssueToStep(String idDefecto, String idCP, int numeroStep) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}
}
