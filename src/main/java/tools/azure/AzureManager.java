package tools.azure;

import com.EgeaCom;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.Evidencias;
import util.http.HTTP;

/**
 * Cliente de la API REST de Azure DevOps (Services o Server): planes de prueba, ejecuciones
 * (test runs) y sus resultados, y defectos como work items de tipo Bug.
 * Autenticacion basica con usuario y token personal de acceso (PAT).
 */
public class AzureManager {

	private static final String API = "api-version=7.1";
	private static final String API_ADJUNTOS_RESULTADO = "api-version=7.1-preview.1";
	private static final String CAMPO_PASOS = "Microsoft.VSTS.TCM.ReproSteps";

	private final EgeaCom egea;
	private final String url; // url de la organizacion (o coleccion en Azure DevOps Server)
	private final String proyecto;
	private final String testPlan; // nombre del test plan
	private final String idRun;
	private final String autorizacion;
	private final HTTP http = new HTTP();

	public AzureManager(EgeaCom egea, String url, String user, String token, String proyecto, String testPlan, String idRun) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => url=" + url + " - user=" + user + " - proyecto=" + proyecto + " - testPlan=" + testPlan + " - idRun=" + idRun);
		this.egea = egea;
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		this.proyecto = proyecto;
		this.testPlan = testPlan;
		this.idRun = idRun;
		this.autorizacion = HTTP.autorizacionBasica(user == null ? "" : user, token);
	}

	/**
	 * Id del test plan del proyecto cuyo nombre es el del test plan indicado
	 */
	public String getAzureIdTestPlan() throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => buscando el test plan '" + testPlan + "' en el proyecto " + proyecto + "...");
		JSONArray planes = new JSONObject(http.get(urlProyecto() + "/_apis/testplan/plans?" + API, cabeceras())).getJSONArray("value");
		for (int i = 0; i < planes.length(); i++) {
			JSONObject plan = planes.getJSONObject(i);
			if (plan.optString("name").equals(testPlan)) {
				String id = String.valueOf(plan.get("id"));
				egea.getVerbose().reportMsg(thisMethod + " => idTestPlan=" + id);
				return id;
			}
		}
		throw new Exception("Azure DevOps: no existe el test plan '" + testPlan + "' en el proyecto " + proyecto);
	}

	/**
	 * Crea una ejecucion (test run) del test plan con el nombre indicado
	 * @return id de la ejecucion que da el servidor
	 */
	public String crearRun(String nombre) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		JSONObject run = new JSONObject().put("name", nombre).put("plan", new JSONObject().put("id", getAzureIdTestPlan())).put("automated", true);
		egea.getVerbose().reportMsg(thisMethod + " => creando run: " + run);
		JSONObject respuesta = new JSONObject(http.enviar("POST", urlProyecto() + "/_apis/test/runs?" + API, run.toString(), cabecerasJson("application/json")));
		String id = String.valueOf(respuesta.get("id"));
		egea.getVerbose().reportMsg(thisMethod + " => run creado. idRun=" + id);
		return id;
	}

	/**
	 * Refleja el resultado del caso de prueba en la ejecucion idRun: Passed o Failed, las trazas como
	 * comentario, el defecto asociado si lo hay y las evidencias adjuntas al resultado
	 */
	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias, String bugId) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => testCaseId=" + testCaseId + " - resultado=" + resultado + " - idRun=" + idRun + " - bugId=" + bugId);
		if (idRun == null || idRun.isEmpty()) {
			throw new Exception("Azure DevOps: no hay id de run (AZUREIDRUN) donde reportar el resultado");
		}
		String urlResultados = urlProyecto() + "/_apis/test/Runs/" + idRun + "/results";
		String idResultado = buscarResultado(urlResultados, testCaseId);
		if (idResultado == null) {
			egea.getVerbose().reportMsg(thisMethod + " => el caso de prueba no tiene resultado en el run. Anadiendolo...");
			JSONArray nuevo = new JSONArray().put(new JSONObject().put("testCase", new JSONObject().put("id", testCaseId)).put("state", "InProgress"));
			JSONObject respuesta = new JSONObject(http.enviar("POST", urlResultados + "?" + API, nuevo.toString(), cabecerasJson("application/json")));
			idResultado = String.valueOf(respuesta.getJSONArray("value").getJSONObject(0).get("id"));
		}
		egea.getVerbose().reportMsg(thisMethod + " => idResultado=" + idResultado + ". Actualizando resultado...");

		JSONObject cambio = new JSONObject().put("id", Long.parseLong(idResultado))
				.put("outcome", resultado.equalsIgnoreCase("OK") ? "Passed" : "Failed")
				.put("state", "Completed")
				.put("comment", trazas);
		if (bugId != null && !bugId.isEmpty()) {
			cambio.put("associatedBugs", new JSONArray().put(new JSONObject().put("id", bugId)));
		}
		http.enviar("PATCH", urlResultados + "?" + API, new JSONArray().put(cambio).toString(), cabecerasJson("application/json"));

		for (File evidencia : Evidencias.listar(rutaEvidencias)) {
			egea.getVerbose().reportMsg(thisMethod + " => adjuntando evidencia " + evidencia.getName() + " al resultado...");
			JSONObject adjunto = new JSONObject()
					.put("stream", Base64.getEncoder().encodeToString(Files.readAllBytes(evidencia.toPath())))
					.put("fileName", evidencia.getName())
					.put("comment", "Evidencia del caso de prueba " + testCaseId)
					.put("attachmentType", "GeneralAttachment");
			http.enviar("POST", urlResultados + "/" + idResultado + "/attachments?" + API_ADJUNTOS_RESULTADO, adjunto.toString(), cabecerasJson("application/json"));
		}
		egea.getVerbose().reportMsg(thisMethod + " => resultado reportado");
	}

	/**
	 * Crea un work item de tipo Bug: las trazas como pasos de reproduccion, los datos en la
	 * descripcion y las evidencias como ficheros adjuntos
	 * @return id del work item que da el servidor
	 */
	public String reportaDefecto(String titulo, String trazas, HashMap<String, String> datos, String rutaEvidencias) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => titulo=" + titulo + " - datos=" + datos + " - rutaEvidencias=" + rutaEvidencias);

		JSONArray operaciones = new JSONArray()
				.put(operacion("/fields/System.Title", titulo))
				.put(operacion("/fields/" + CAMPO_PASOS, html(trazas)));
		if (datos != null && !datos.isEmpty()) {
			StringBuilder descripcion = new StringBuilder();
			for (Map.Entry<String, String> dato : datos.entrySet()) {
				descripcion.append(descripcion.length() > 0 ? "<br>" : "").append(escapar(dato.getKey() + ": " + dato.getValue()));
			}
			operaciones.put(operacion("/fields/System.Description", descripcion.toString()));
		}
		for (File evidencia : Evidencias.listar(rutaEvidencias)) {
			egea.getVerbose().reportMsg(thisMethod + " => subiendo evidencia " + evidencia.getName() + "...");
			String nombre = URLEncoder.encode(evidencia.getName(), StandardCharsets.UTF_8);
			JSONObject adjunto = new JSONObject(http.enviar("POST", urlProyecto() + "/_apis/wit/attachments?fileName=" + nombre + "&" + API,
					Files.readAllBytes(evidencia.toPath()), cabecerasJson("application/octet-stream")));
			operaciones.put(operacion("/relations/-", new JSONObject().put("rel", "AttachedFile").put("url", adjunto.getString("url"))
					.put("attributes", new JSONObject().put("comment", "Evidencia " + evidencia.getName()))));
		}

		egea.getVerbose().reportMsg(thisMethod + " => creando work item Bug...");
		JSONObject bug = new JSONObject(http.enviar("POST", urlProyecto() + "/_apis/wit/workitems/$Bug?" + API, operaciones.toString(),
				cabecerasJson("application/json-patch+json")));
		String id = String.valueOf(bug.get("id"));
		egea.getVerbose().reportMsg(thisMethod + " => work item creado. idDefecto=" + id);
		return id;
	}

	/**
	 * Estado (System.State) del work item
	 */
	public String getStatusIssue(String idDefecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		String estado = campos(idDefecto).optString("System.State");
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto + " - estado=" + estado);
		return estado;
	}

	/**
	 * Numero de lineas de trazas que contienen los pasos de reproduccion del work item, contadas como
	 * Report.checkDefectoBD cuenta las trazas (split("\n"), lineas vacias incluidas)
	 */
	public int getCountDescriptionIssue(String idDefecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		String pasos = campos(idDefecto).optString(CAMPO_PASOS);
		// los saltos de linea pueden venir como <br>, parrafos o divs segun el editor que lo haya guardado
		String texto = pasos.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</li>", "\n").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		int lineas = texto.isEmpty() ? 0 : texto.split("\r?\n").length;
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto + " - lineas=" + lineas);
		return lineas;
	}

	private JSONObject campos(String idDefecto) throws Exception {
		return new JSONObject(http.get(urlProyecto() + "/_apis/wit/workitems/" + idDefecto + "?" + API, cabeceras())).getJSONObject("fields");
	}

	// id del resultado del caso de prueba en el run, o null si aun no tiene
	private String buscarResultado(String urlResultados, String testCaseId) throws Exception {
		JSONArray resultados = new JSONObject(http.get(urlResultados + "?" + API, cabeceras())).getJSONArray("value");
		for (int i = 0; i < resultados.length(); i++) {
			JSONObject r = resultados.getJSONObject(i);
			JSONObject testCase = r.optJSONObject("testCase");
			if (testCase != null && String.valueOf(testCase.opt("id")).equals(testCaseId)) {
				return String.valueOf(r.get("id"));
			}
		}
		return null;
	}

	private String urlProyecto() {
		return url + "/" + URLEncoder.encode(proyecto, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private String[] cabeceras() {
		return new String[] { "Authorization", autorizacion, "Accept", "application/json" };
	}

	private String[] cabecerasJson(String tipo) {
		return new String[] { "Authorization", autorizacion, "Accept", "application/json", "Content-Type", tipo };
	}

	private static JSONObject operacion(String ruta, Object valor) {
		return new JSONObject().put("op", "add").put("path", ruta).put("value", valor);
	}

	// trazas en HTML: una linea por traza separadas por <br>
	private static String html(String trazas) {
		StringBuilder sb = new StringBuilder();
		for (String linea : (trazas == null ? "" : trazas).split("\r?\n")) {
			sb.append(sb.length() > 0 ? "<br>" : "").append(escapar(linea));
		}
		return sb.toString();
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
