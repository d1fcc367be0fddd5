package tools.azure;

import com.EgeaCom;
import java.util.HashMap;

public class AzureManager {

	public AzureManager(EgeaCom egea, String url, String user, String token, String proyecto, String testPlan, String idRun) throws Exception {
	}

	public String getAzureIdTestPlan() throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}

	public String crearRun(String nombre) throws Exception {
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
}
