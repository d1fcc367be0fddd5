package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the Jira Cloud server (REST API v3, basic authentication with e-mail and API token):
 * issue creation with rich-text fields in Atlassian Document Format, and issue attachments.
 * Seeds and read-back as in JiraStub (usuario, proyecto, incidencias, incidencia); the ADF fields
 * (description, environment) are kept as their plain text, one line per paragraph.
 */
public class JiraCloudStub extends JiraStub {

	public JiraCloudStub(int puerto) throws Exception {
		super(puerto);
	}

	@Override
	protected synchronized void atender(HttpExchange ex) throws Exception {
		if (!autenticado(ex)) {
			return;
		}
		String metodo = ex.getRequestMethod();
		String ruta = ex.getRequestURI().getPath();
		if (metodo.equals("POST") && ruta.equals("/rest/api/3/issue")) {
			JSONObject campos = new JSONObject(cuerpoTexto(ex)).getJSONObject("fields");
			for (String campo : new String[] { "description", "environment" }) {
				if (campos.has(campo)) {
					String texto = textoAdf(campos.get(campo));
					if (texto == null) {
						responderJson(ex, 400, error("Operation value must be an Atlassian Document (field " + campo + ")"));
						return;
					}
					campos.put(campo, texto);
				}
			}
			crear(ex, campos);
		} else if (metodo.equals("POST") && ruta.matches("/rest/api/3/issue/[^/]+/attachments")) {
			adjuntar(ex, ruta.split("/")[5]);
		} else {
			responderJson(ex, 404, error("Not found: " + metodo + " " + ruta));
		}
	}

	// Texto de un documento ADF (doc version 1 con parrafos de nodos text), o null si no es un documento ADF
	private static String textoAdf(Object valor) {
		if (!(valor instanceof JSONObject) || !"doc".equals(((JSONObject) valor).optString("type"))
				|| ((JSONObject) valor).optInt("version") != 1) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		JSONArray parrafos = ((JSONObject) valor).getJSONArray("content");
		for (int i = 0; i < parrafos.length(); i++) {
			JSONArray nodos = parrafos.getJSONObject(i).optJSONArray("content");
			for (int j = 0; nodos != null && j < nodos.length(); j++) {
				sb.append(nodos.getJSONObject(j).optString("text"));
			}
			if (i < parrafos.length() - 1) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
