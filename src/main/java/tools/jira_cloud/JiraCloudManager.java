package tools.jira_cloud;

import com.EgeaCom;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.Evidencias;
import tools.jira.JiraManager;
import util.http.HTTP;

/**
 * Cliente de Jira Cloud (REST API v3, autenticacion basica con e-mail y API token): alta de defectos
 * con descripcion en Atlassian Document Format y sus evidencias adjuntas.
 */
public class JiraCloudManager {

	private final EgeaCom egea;
	private final String url;
	private final String autorizacion;
	private final String proyecto;
	private final HTTP http = new HTTP();

	public JiraCloudManager(EgeaCom egea, String url, String user, String pass, String proyecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => url=" + url + " - user=" + user + " - proyecto=" + proyecto);
		this.egea = egea;
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		this.autorizacion = HTTP.autorizacionBasica(user, pass);
		this.proyecto = proyecto;
	}

	/**
	 * Crea un Bug en el proyecto: resumen = titulo, descripcion = trazas (un parrafo por linea),
	 * entorno = datos adicionales (un parrafo "clave: valor" por dato), y le adjunta las capturas PNG
	 * @return clave de la incidencia que ha dado Jira (o su id si no da clave)
	 */
	public String reportaDefecto(String titulo, String trazas, HashMap<String, String> datos, String rutaEvidencias) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => titulo=" + titulo + " - datos=" + datos + " - rutaEvidencias=" + rutaEvidencias);

		JSONObject campos = new JSONObject()
				.put("project", new JSONObject().put("key", proyecto))
				.put("issuetype", new JSONObject().put("name", "Bug"))
				.put("summary", JiraManager.resumen(titulo))
				.put("description", documento(trazas.split("\r?\n", -1)));
		if (datos != null && !datos.isEmpty()) {
			String[] lineas = new String[datos.size()];
			int i = 0;
			for (Map.Entry<String, String> dato : datos.entrySet()) {
				lineas[i++] = dato.getKey() + ": " + dato.getValue();
			}
			campos.put("environment", documento(lineas));
		}
		egea.getVerbose().reportMsg(thisMethod + " => creando incidencia en el proyecto " + proyecto + "...");
		String respuesta = http.enviar("POST", url + "/rest/api/3/issue", new JSONObject().put("fields", campos).toString(),
				"Authorization", autorizacion, "Content-Type", "application/json", "Accept", "application/json");
		JSONObject creada = new JSONObject(respuesta);
		String idDefecto = creada.has("key") ? creada.getString("key") : creada.get("id").toString();
		egea.getVerbose().reportMsg(thisMethod + " => incidencia creada. idDefecto=" + idDefecto);

		for (File png : Evidencias.listar(rutaEvidencias)) {
			egea.getVerbose().reportMsg(thisMethod + " => adjuntando evidencia " + png.getName() + "...");
			http.subirFichero(url + "/rest/api/3/issue/" + idDefecto + "/attachments", "file", png,
					"Authorization", autorizacion, "X-Atlassian-Token", "no-check");
		}
		return idDefecto;
	}

	// Documento ADF con un parrafo por linea (los parrafos de lineas vacias van sin contenido)
	private static JSONObject documento(String[] lineas) {
		JSONArray parrafos = new JSONArray();
		for (String linea : lineas) {
			JSONObject parrafo = new JSONObject().put("type", "paragraph");
			JSONArray contenido = new JSONArray();
			if (!linea.isEmpty()) {
				contenido.put(new JSONObject().put("type", "text").put("text", linea));
			}
			parrafos.put(parrafo.put("content", contenido));
		}
		return new JSONObject().put("type", "doc").put("version", 1).put("content", parrafos);
	}
}
