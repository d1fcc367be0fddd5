package tools.jira;

import com.EgeaCom;
import java.util.HashMap;

public class JiraManager {

	public JiraManager(EgeaCom egea, String url, String user, String pass, String proyecto) throws Exception {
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
