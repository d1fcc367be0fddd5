package tools.mantis;

import com.EgeaCom;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.Evidencias;
import util.http.HTTP;

/**
 * Cliente de la API REST de Mantis (url + /api/rest): alta de incidencias con sus evidencias y
 * consulta de su estado y descripcion.
 * Autenticacion: la API REST de Mantis solo admite tokens de API en la cabecera Authorization;
 * la password configurada (PASSMT) es el token de API creado para el usuario USERMT.
 */
public class MantisManager {

	// categoria con la que Mantis crea todo proyecto
	private static final String CATEGORIA = "General";

	private final EgeaCom egea;
	private final String url;
	private final String user;
	private final String token;
	private final String proyecto;
	private final HTTP http = new HTTP();

	public MantisManager(EgeaCom egea, String url, String user, String pass, String proyecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => url=" + url + " - user=" + user + " - proyecto=" + proyecto);
		this.egea = egea;
		this.url = (url.endsWith("/") ? url.substring(0, url.length() - 1) : url) + "/api/rest/issues";
		this.user = user;
		this.token = pass;
		this.proyecto = proyecto;
	}

	/**
	 * Crea una incidencia en el proyecto: el titulo como resumen, las trazas como descripcion, los
	 * datos adicionales (clave: valor) en la informacion adicional y las evidencias PNG como ficheros
	 * @return id de la incidencia que da Mantis
	 */
	public String reportaDefecto(String titulo, String trazas, HashMap<String, String> datos, String rutaEvidencias) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => titulo=" + titulo + " - rutaEvidencias=" + rutaEvidencias + " - datos=" + datos);

		JSONObject incidencia = new JSONObject()
				.put("summary", titulo)
				.put("description", trazas == null || trazas.isEmpty() ? titulo : trazas)
				.put("project", new JSONObject().put("name", proyecto))
				.put("category", new JSONObject().put("name", CATEGORIA));
		if (datos != null && !datos.isEmpty()) {
			StringBuilder info = new StringBuilder();
			for (Map.Entry<String, String> dato : datos.entrySet()) {
				info.append(dato.getKey()).append(": ").append(dato.getValue()).append('\n');
			}
			incidencia.put("additional_information", info.toString().trim());
		}
		JSONArray ficheros = new JSONArray();
		for (File evidencia : Evidencias.listar(rutaEvidencias)) {
			egea.getVerbose().reportMsg(thisMethod + " => adjuntando evidencia " + evidencia.getName() + "...");
			ficheros.put(new JSONObject().put("name", evidencia.getName())
					.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(evidencia.toPath()))));
		}
		if (!ficheros.isEmpty()) {
			incidencia.put("files", ficheros);
		}

		egea.getVerbose().reportMsg(thisMethod + " => creando incidencia en el proyecto " + proyecto + " como " + user + "...");
		JSONObject creada = new JSONObject(http.enviar("POST", url, incidencia.toString(),
				"Authorization", token, "Content-Type", "application/json")).getJSONObject("issue");
		String idDefecto = String.valueOf(creada.get("id"));
		egea.getVerbose().reportMsg(thisMethod + " => incidencia creada. idDefecto=" + idDefecto);
		return idDefecto;
	}

	/**
	 * Nombre del estado de la incidencia (new, assigned, resolved, closed...), o cadena vacia si
	 * la incidencia ya no existe en Mantis
	 */
	public String getStatusIssue(String idDefecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto);
		JSONObject incidencia = incidencia(idDefecto);
		String estado = incidencia == null ? "" : incidencia.getJSONObject("status").getString("name");
		egea.getVerbose().reportMsg(thisMethod + " => estado=" + estado);
		return estado;
	}

	/**
	 * Numero de lineas de la descripcion de la incidencia, contadas como Report.checkDefectoBD cuenta las trazas
	 * (split("\n"), lineas vacias incluidas)
	 */
	public int getCountDescriptionIssue(String idDefecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto);
		JSONObject incidencia = incidencia(idDefecto);
		if (incidencia == null) {
			throw new Exception("Mantis: no existe la incidencia " + idDefecto);
		}
		String descripcion = incidencia.optString("description");
		int lineas = descripcion.isEmpty() ? 0 : descripcion.split("\r?\n").length;
		egea.getVerbose().reportMsg(thisMethod + " => lineas de traza=" + lineas);
		return lineas;
	}

	// GET /api/rest/issues/{id}: la incidencia, o null si Mantis contesta que no existe (404)
	private JSONObject incidencia(String idDefecto) throws Exception {
		try {
			return new JSONObject(http.get(url + "/" + idDefecto.trim(), "Authorization", token)).getJSONArray("issues").getJSONObject(0);
		} catch (Exception e) {
			if (e.getMessage() != null && e.getMessage().startsWith("ERROR HTTP 404 ")) {
				return null;
			}
			throw e;
		}
	}
}
