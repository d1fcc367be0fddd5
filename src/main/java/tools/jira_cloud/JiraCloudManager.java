package tools.jira_cloud;

import com.EgeaCom;
import java.util.HashMap;

public class JiraCloudManager {

	public JiraCloudManager(EgeaCom egea, String url, String user, String pass, String proyecto) throws Exception {
	}

	public String reportaDefecto(String titulo, String trazas, HashMap<String, String> datos, String rutaEvidencias) throws Exception {
		throw new UnsupportedOperationException("pendiente");
	}
}
