package tools.zephyr;

import com.EgeaCom;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.Evidencias;
import util.http.HTTP;

/**
 * Cliente de la API REST de Zephyr Scale Server / Data Center (v1, /rest/atm/1.0): ciclos de
 * prueba (test runs), resultados de los casos de prueba en un ciclo con sus pasos (scriptResults),
 * adjuntos de los resultados y enlaces a incidencias de Jira (issueLinks).
 * Autenticacion basica con usuario y password de Jira.
 */
public class ZephyrManager {

	private static final String API = "/rest/atm/1.0";
	private static final int TAMANO_PAGINA = 200;

	private final EgeaCom egea;
	private final String url;
	private final String proyecto; // clave del proyecto de Jira
	private final String ciclo; // nombre del ciclo (test run)
	private final String version; // version del ciclo (vacia: cualquiera)
	private final String folder; // carpeta del ciclo (vacia: cualquiera)
	private final String autorizacion;
	private final HTTP http = new HTTP();
	private String idCiclo;

	public ZephyrManager(EgeaCom egea, String url, String user, String pass, String proyecto, String ciclo, String version, String folder) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => url=" + url + " - user=" + user + " - proyecto=" + proyecto + " - ciclo=" + ciclo + " - version=" + version + " - folder=" + folder);
		this.egea = egea;
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		this.proyecto = proyecto;
		this.ciclo = ciclo;
		this.version = version == null ? "" : version.trim();
		String carpeta = folder == null ? "" : folder.trim();
		this.folder = carpeta.isEmpty() || carpeta.startsWith("/") ? carpeta : "/" + carpeta;
		this.autorizacion = HTTP.autorizacionBasica(user == null ? "" : user, pass == null ? "" : pass);
	}

	/**
	 * Clave del ciclo (test run) del proyecto con el nombre indicado, de la carpeta y la version
	 * indicadas si las hay
	 */
	public String getZpIdCiclo() throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		if (idCiclo != null) {
			return idCiclo;
		}
		String query = "projectKey = \"" + proyecto + "\"" + (folder.isEmpty() ? "" : " AND folder = \"" + folder + "\"");
		egea.getVerbose().reportMsg(thisMethod + " => buscando el ciclo '" + ciclo + "' con query: " + query);
		for (int inicio = 0;; inicio += TAMANO_PAGINA) {
			JSONArray ciclos = new JSONArray(http.get(url + API + "/testrun/search?query=" + codificar(query)
					+ "&fields=key,name,version&startAt=" + inicio + "&maxResults=" + TAMANO_PAGINA, cabeceras()));
			for (int i = 0; i < ciclos.length(); i++) {
				JSONObject c = ciclos.getJSONObject(i);
				if (c.optString("name").equals(ciclo) && (version.isEmpty() || version.equals(c.optString("version")))) {
					idCiclo = c.getString("key");
					egea.getVerbose().reportMsg(thisMethod + " => idCiclo=" + idCiclo);
					return idCiclo;
				}
			}
			if (ciclos.length() < TAMANO_PAGINA) {
				break;
			}
		}
		throw new Exception("Zephyr: no existe el ciclo '" + ciclo + "' en el proyecto " + proyecto
				+ (folder.isEmpty() ? "" : " carpeta " + folder) + (version.isEmpty() ? "" : " version " + version));
	}

	/**
	 * Crea un resultado del caso de prueba en el ciclo (Pass u Fail) con las trazas como comentario
	 * y le adjunta las capturas PNG de la carpeta de evidencias
	 */
	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => testCaseId=" + testCaseId + " - resultado=" + resultado + " - rutaEvidencias=" + rutaEvidencias);
		JSONObject cuerpo = new JSONObject().put("status", estado(resultado)).put("comment", comentario(trazas));
		String respuesta = http.enviar("POST", urlResultado(testCaseId), cuerpo.toString(), cabecerasJson());
		String idResultado = String.valueOf(new JSONObject(respuesta).get("id"));
		egea.getVerbose().reportMsg(thisMethod + " => resultado creado. idResultado=" + idResultado);

		for (File png : Evidencias.listar(rutaEvidencias)) {
			egea.getVerbose().reportMsg(thisMethod + " => adjuntando evidencia " + png.getName());
			http.subirFichero(url + API + "/testresult/" + idResultado + "/attachments", "file", png, cabecerasAdjunto());
		}
		egea.getVerbose().reportMsg(thisMethod + " => resultado reportado en el ciclo " + getZpIdCiclo());
	}

	/**
	 * Actualiza el estado del paso indicado (1 = primero) en el ultimo resultado del caso de prueba
	 * en el ciclo; el estado del resultado se deduce de los de sus pasos
	 */
	public void reportaStep(String testCaseId, int ordenStep, String resultado) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => testCaseId=" + testCaseId + " - ordenStep=" + ordenStep + " - resultado=" + resultado);
		JSONObject ultimo = ultimoResultado(testCaseId);
		JSONArray pasos = pasos(ultimo);
		paso(pasos, ordenStep, testCaseId).put("status", estado(resultado));

		boolean fallo = false;
		boolean todosOK = true;
		for (int i = 0; i < pasos.length(); i++) {
			String st = pasos.getJSONObject(i).optString("status");
			fallo |= st.equals("Fail");
			todosOK &= st.equals("Pass");
		}
		String estadoResultado = fallo ? "Fail" : todosOK ? "Pass" : "In Progress";
		JSONObject cuerpo = new JSONObject().put("status", estadoResultado).put("scriptResults", pasos);
		actualizar(testCaseId, cuerpo);
		egea.getVerbose().reportMsg(thisMethod + " => paso " + ordenStep + " reportado. Estado del resultado: " + estadoResultado);
	}

	/**
	 * Enlaza la incidencia de Jira con el ultimo resultado del caso de prueba en el ciclo
	 */
	public void linkIssueToTest(String idDefecto, String idCP) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto + " - idCP=" + idCP);
		if (idDefecto == null || idDefecto.isEmpty()) {
			throw new Exception("Zephyr: no hay defecto que enlazar con " + idCP);
		}
		JSONObject ultimo = ultimoResultado(idCP);
		JSONObject cuerpo = new JSONObject().put("status", ultimo.getString("status"))
				.put("issueLinks", conEnlace(ultimo.optJSONArray("issueLinks"), idDefecto));
		actualizar(idCP, cuerpo);
		egea.getVerbose().reportMsg(thisMethod + " => defecto " + idDefecto + " enlazado al resultado de " + idCP);
	}

	/**
	 * Enlaza la incidencia de Jira con el paso indicado (1 = primero) del ultimo resultado del caso
	 * de prueba en el ciclo
	 */
	public void linkIssueToStep(String idDefecto, String idCP, int numeroStep) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto + " - idCP=" + idCP + " - numeroStep=" + numeroStep);
		if (idDefecto == null || idDefecto.isEmpty()) {
			throw new Exception("Zephyr: no hay defecto que enlazar con el paso " + numeroStep + " de " + idCP);
		}
		JSONObject ultimo = ultimoResultado(idCP);
		JSONArray pasos = pasos(ultimo);
		JSONObject paso = paso(pasos, numeroStep, idCP);
		paso.put("issueLinks", conEnlace(paso.optJSONArray("issueLinks"), idDefecto));
		actualizar(idCP, new JSONObject().put("status", ultimo.getString("status")).put("scriptResults", pasos));
		egea.getVerbose().reportMsg(thisMethod + " => defecto " + idDefecto + " enlazado al paso " + numeroStep + " de " + idCP);
	}

	// Ultimo resultado (el de mayor id) del caso de prueba en el ciclo
	private JSONObject ultimoResultado(String testCaseId) throws Exception {
		JSONArray resultados = new JSONArray(http.get(url + API + "/testrun/" + getZpIdCiclo() + "/testresults", cabeceras()));
		JSONObject ultimo = null;
		for (int i = 0; i < resultados.length(); i++) {
			JSONObject r = resultados.getJSONObject(i);
			if (r.optString("testCaseKey").equals(testCaseId) && (ultimo == null || r.getLong("id") > ultimo.getLong("id"))) {
				ultimo = r;
			}
		}
		if (ultimo == null) {
			throw new Exception("Zephyr: el caso de prueba " + testCaseId + " no esta en el ciclo " + getZpIdCiclo());
		}
		return ultimo;
	}

	// Pasos del resultado con los campos que admite su actualizacion
	private static JSONArray pasos(JSONObject resultado) {
		JSONArray origen = resultado.optJSONArray("scriptResults");
		JSONArray pasos = new JSONArray();
		for (int i = 0; origen != null && i < origen.length(); i++) {
			JSONObject o = origen.getJSONObject(i);
			JSONObject p = new JSONObject().put("index", o.getInt("index")).put("status", o.optString("status"));
			for (String campo : new String[] { "comment", "issueLinks" }) {
				if (o.has(campo)) {
					p.put(campo, o.get(campo));
				}
			}
			pasos.put(p);
		}
		return pasos;
	}

	private static JSONObject paso(JSONArray pasos, int orden, String testCaseId) throws Exception {
		for (int i = 0; i < pasos.length(); i++) {
			if (pasos.getJSONObject(i).getInt("index") == orden - 1) {
				return pasos.getJSONObject(i);
			}
		}
		throw new Exception("Zephyr: el resultado de " + testCaseId + " no tiene paso " + orden);
	}

	private static JSONArray conEnlace(JSONArray enlaces, String idDefecto) {
		JSONArray lista = new JSONArray();
		for (int i = 0; enlaces != null && i < enlaces.length(); i++) {
			if (!enlaces.getString(i).equals(idDefecto)) {
				lista.put(enlaces.getString(i));
			}
		}
		return lista.put(idDefecto);
	}

	// Actualiza el ultimo resultado del caso de prueba en el ciclo (solo los campos enviados)
	private void actualizar(String testCaseId, JSONObject cuerpo) throws Exception {
		http.enviar("PUT", urlResultado(testCaseId), cuerpo.toString(), cabecerasJson());
	}

	private String urlResultado(String testCaseId) throws Exception {
		return url + API + "/testrun/" + getZpIdCiclo() + "/testcase/" + codificar(testCaseId) + "/testresult";
	}

	private static String estado(String resultado) {
		return "OK".equalsIgnoreCase(resultado) ? "Pass" : "Fail";
	}

	// El comentario de Zephyr es HTML: cada linea de las trazas en su propia linea
	private static String comentario(String trazas) {
		return trazas == null ? "" : trazas.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\r\n", "\n").replace("\n", "<br>");
	}

	private static String codificar(String valor) {
		return URLEncoder.encode(valor, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private String[] cabeceras() {
		return new String[] { "Authorization", autorizacion, "Accept", "application/json" };
	}

	private String[] cabecerasJson() {
		return new String[] { "Authorization", autorizacion, "Accept", "application/json", "Content-Type", "application/json" };
	}

	private String[] cabecerasAdjunto() {
		return new String[] { "Authorization", autorizacion, "X-Atlassian-Token", "no-check" };
	}
}
