package tools.jira;

import com.EgeaCom;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tools.Evidencias;
import util.http.HTTP;

/**
 * Cliente de Jira Server / Data Center (REST API v2, autenticacion basica): alta de defectos
 * con sus evidencias adjuntas y consulta de su estado y de las trazas de su descripcion.
 */
public class JiraManager {

	private final EgeaCom egea;
	private final String url;
	private final String autorizacion;
	private final String proyecto;
	private final HTTP http = new HTTP();

	public JiraManager(EgeaCom egea, String url, String user, String pass, String proyecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => url=" + url + " - user=" + user + " - proyecto=" + proyecto);
		this.egea = egea;
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		this.autorizacion = HTTP.autorizacionBasica(user, pass);
		this.proyecto = proyecto;
	}

	/**
	 * Crea un Bug en el proyecto: resumen = titulo, descripcion = trazas, entorno = datos adicionales
	 * (una linea "clave: valor" por dato, fuera de la descripcion), y le adjunta las capturas PNG
	 * @return clave de la incidencia que ha dado Jira (o su id si no da clave)
	 */
	public String reportaDefecto(String titulo, String trazas, HashMap<String, String> datos, String rutaEvidencias) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => titulo=" + titulo + " - datos=" + datos + " - rutaEvidencias=" + rutaEvidencias);

		JSONObject campos = new JSONObject()
				.put("project", new JSONObject().put("key", proyecto))
				.put("issuetype", new JSONObject().put("name", "Bug"))
				.put("summary", resumen(titulo))
				.put("description", trazas);
		if (datos != null && !datos.isEmpty()) {
			StringBuilder entorno = new StringBuilder();
			for (Map.Entry<String, String> dato : datos.entrySet()) {
				entorno.append(dato.getKey()).append(": ").append(dato.getValue()).append('\n');
			}
			campos.put("environment", entorno.toString().trim());
		}
		egea.getVerbose().reportMsg(thisMethod + " => creando incidencia en el proyecto " + proyecto + "...");
		String respuesta = http.enviar("POST", url + "/rest/api/2/issue", new JSONObject().put("fields", campos).toString(),
				"Authorization", autorizacion, "Content-Type", "application/json", "Accept", "application/json");
		JSONObject creada = new JSONObject(respuesta);
		String idDefecto = creada.has("key") ? creada.getString("key") : creada.get("id").toString();
		egea.getVerbose().reportMsg(thisMethod + " => incidencia creada. idDefecto=" + idDefecto);

		for (File png : Evidencias.listar(rutaEvidencias)) {
			egea.getVerbose().reportMsg(thisMethod + " => adjuntando evidencia " + png.getName() + "...");
			http.subirFichero(url + "/rest/api/2/issue/" + idDefecto + "/attachments", "file", png,
					"Authorization", autorizacion, "X-Atlassian-Token", "no-check");
		}
		return idDefecto;
	}

	/**
	 * @return nombre del estado actual de la incidencia (fields.status.name)
	 */
	public String getStatusIssue(String idDefecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto);
		String estado = incidencia(idDefecto, "status").getJSONObject("status").getString("name");
		egea.getVerbose().reportMsg(thisMethod + " => estado=" + estado);
		return estado;
	}

	/**
	 * @return numero de lineas de la descripcion de la incidencia, contadas como Report.checkDefectoBD cuenta
	 * las trazas (split("\n"), lineas vacias incluidas)
	 */
	public int getCountDescriptionIssue(String idDefecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto);
		String descripcion = incidencia(idDefecto, "description").optString("description", "");
		int numTrazas = descripcion.isEmpty() ? 0 : descripcion.split("\r?\n").length;
		egea.getVerbose().reportMsg(thisMethod + " => numTrazas=" + numTrazas);
		return numTrazas;
	}

	// Campos pedidos de una incidencia (GET /rest/api/2/issue/{id}?fields=...)
	private JSONObject incidencia(String idDefecto, String campos) throws Exception {
		String respuesta = http.get(url + "/rest/api/2/issue/" + idDefecto + "?fields=" + campos,
				"Authorization", autorizacion, "Accept", "application/json");
		return new JSONObject(respuesta).getJSONObject("fields");
	}

	// Jira no admite saltos de linea en el resumen y lo limita a 255 caracteres
	// (comun a Jira y Jira Cloud)
	public static String resumen(String titulo) {
		String resumen = titulo.replaceAll("[\\r\\n]+", " ").trim();
		return resumen.length() > 255 ? resumen.substring(0, 255) : resumen;
	}
}
