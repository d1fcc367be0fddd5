package tools.xray_cloud;

import com.EgeaCom;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import tools.xray.XrayServerManager;
import util.http.HTTP;

/**
 * Cliente de Xray Cloud (REST API v2): autenticacion con client id y client secret (token Bearer),
 * resultados de los CPs por la importacion de resultados en formato JSON de Xray y enlace de los
 * defectos con la ejecucion del test (test run) por GraphQL (addDefectsToTestRun).
 * La Test Execution es la indicada por su clave; si el nombre de ejecucion no es una clave de Jira,
 * la primera importacion crea una Test Execution con ese resumen y las siguientes usan la creada.
 * La url base es el valor de XRAYCLOUDURL (p.ej. https://xray.cloud.getxray.app).
 */
public class XrayCloudManager {

	// Test Executions creadas por importacion en esta ejecucion: "proyecto/nombre" -> clave
	private static final Map<String, String> EJECUCIONES_CREADAS = new HashMap<>();

	private final EgeaCom egea;
	private final String url;
	private final String clientId;
	private final String clientSecret;
	private final String projectName;
	private final String testPlanName;
	private final String testExecutionName;
	private final HTTP http = new HTTP();
	/**
	 * Fetched on the first call that needs it and reused for the life of this instance.
	 */
	private String token;

	public XrayCloudManager(EgeaCom egea, String clientId, String clientSecret, String projectName, String testPlanName, String testExecutionName) throws Exception {
		// Class.method prefix for the verbose log, taken from the current stack frame.
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		// XRAYCLOUDURL is read for the current configuration id, so each configuration can point
		// to a different Xray.
		String url = egea.getPropiedad("XRAYCLOUDURL", egea.getContexto().getIdConfiguracion());
		egea.getVerbose().reportMsg(thisMethod + " => url=" + url + " - clientId=" + clientId + " - projectName=" + projectName + " - testPlanName=" + testPlanName + " - testExecutionName=" + testExecutionName);
		if (url == null || url.isEmpty()) {
			throw new Exception("Xray Cloud: falta la url (XRAYCLOUDURL)");
		}
		this.egea = egea;
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.projectName = projectName;
		this.testPlanName = testPlanName;
		this.testExecutionName = testExecutionName;
	}

	/**
	 * Registra el resultado del test en la Test Execution: estado PASSED/FAILED, trazas como comentario,
	 * capturas PNG como evidencias y el defecto, si lo hay
	 */
	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias, String bugId) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => testCaseId=" + testCaseId + " - resultado=" + resultado + " - rutaEvidencias=" + rutaEvidencias + " - bugId=" + bugId);
		if (testCaseId == null || testCaseId.isEmpty()) {
			throw new Exception("Xray Cloud: el CP no tiene clave de test (external id)");
		}
		// Null means the name is not a Jira key and nothing was created yet. The import below then
		// creates the Test Execution.
		String clave = claveEjecucion();
		JSONObject test = XrayServerManager.test(testCaseId, trazas, estado(resultado), rutaEvidencias, bugId);
		test.put("evidence", test.remove("evidences")); // Xray Cloud las lee en "evidence", en singular
		JSONObject informe = XrayServerManager.informe(clave, projectName, testPlanName, testExecutionName, test);

		egea.getVerbose().reportMsg(thisMethod + " => importando resultado en Xray Cloud...");
		String respuesta = http.enviar("POST", url + "/api/v2/import/execution", informe.toString(),
				"Authorization", "Bearer " + token(), "Content-Type", "application/json");
		// Throws if the response has no "key", so a failed import is not recorded as created.
		String creada = new JSONObject(respuesta).getString("key");
		// Only a newly created execution is remembered. A name that is already a key never touches
		// the map.
		if (clave == null) {
			EJECUCIONES_CREADAS.put(projectName + "/" + testExecutionName, creada);
		}
		egea.getVerbose().reportMsg(thisMethod + " => resultado importado en la Test Execution " + creada);
	}

	/**
	 * Anade el defecto a la ejecucion del test (test run) en la Test Execution, por GraphQL
	 */
	public void apiLinkDefectToTest(String testCaseId, String idDefecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => testCaseId=" + testCaseId + " - idDefecto=" + idDefecto);
		String clave = claveEjecucion();
		if (clave == null) {
			throw new Exception("Xray Cloud: no hay Test Execution '" + testExecutionName + "' en la que enlazar el defecto");
		}
		// Los test runs se leen por paginas de 100 (el maximo de Xray) hasta encontrar el del test
		String idRun = null;
		// total starts at 1 so the first page is always requested, and the first response sets the
		// real total. The loop stops once the run is found or the pages run out; with total 250,
		// start takes 0, 100 and 200. With no execution returned, total stays 1 and there is a
		// single pass.
		for (int inicio = 0, total = 1; inicio < total && idRun == null; inicio += 100) {
			JSONObject datos = graphql("query($jql: String, $start: Int) { getTestExecutions(jql: $jql, limit: 1) { results { issueId"
					+ " testRuns(limit: 100, start: $start) { total results { id test { jira(fields: [\"key\"]) } } } } } }",
					new JSONObject().put("jql", "key = \"" + clave + "\"").put("start", inicio));
			JSONArray ejecuciones = datos.getJSONObject("getTestExecutions").getJSONArray("results");
			if (ejecuciones.length() > 0) {
				JSONObject testRuns = ejecuciones.getJSONObject(0).getJSONObject("testRuns");
				total = testRuns.getInt("total");
				JSONArray runs = testRuns.getJSONArray("results");
				for (int i = 0; i < runs.length() && idRun == null; i++) {
					// optString gives "" for a run without a Jira key, so that run is skipped
					// instead of throwing.
					if (testCaseId.equals(runs.getJSONObject(i).getJSONObject("test").getJSONObject("jira").optString("key"))) {
						idRun = runs.getJSONObject(i).getString("id");
					}
				}
			}
		}
		// Reached when no page held a run for the test, including when the execution key matched
		// nothing.
		if (idRun == null) {
			throw new Exception("Xray Cloud: el test " + testCaseId + " no tiene ejecucion en la Test Execution " + clave);
		}
		egea.getVerbose().reportMsg(thisMethod + " => test run " + idRun + ". Anadiendo defecto...");
		graphql("mutation($id: String!, $issues: [String]!) { addDefectsToTestRun(id: $id, issues: $issues) { addedDefects warnings } }",
				new JSONObject().put("id", idRun).put("issues", new JSONArray().put(idDefecto)));
		egea.getVerbose().reportMsg(thisMethod + " => defecto " + idDefecto + " anadido al test run " + idRun);
	}

	// Peticion GraphQL: devuelve "data" o lanza los errores que devuelva Xray
	private JSONObject graphql(String consulta, JSONObject variables) throws Exception {
		String respuesta = http.enviar("POST", url + "/api/v2/graphql", new JSONObject().put("query", consulta).put("variables", variables).toString(),
				"Authorization", "Bearer " + token(), "Content-Type", "application/json");
		JSONObject json = new JSONObject(respuesta);
		// Any "errors" entry fails the call, even when partial "data" came back with it.
		if (json.has("errors")) {
			throw new Exception("Xray Cloud GraphQL: " + json.getJSONArray("errors"));
		}
		return json.getJSONObject("data");
	}

	// Token de la API: POST /api/v2/authenticate, que devuelve el token como cadena JSON
	private String token() throws Exception {
		if (token == null) {
			String respuesta = http.enviar("POST", url + "/api/v2/authenticate",
					new JSONObject().put("client_id", clientId).put("client_secret", clientSecret).toString(),
					"Content-Type", "application/json");
			// The body is a JSON string literal; nextValue strips the quotes. For example
			// "\"abc\"" gives abc.
			Object valor = new JSONTokener(respuesta).nextValue();
			token = valor.toString();
		}
		return token;
	}

	// Clave de la Test Execution: el nombre si es una clave, o la creada con ese nombre en esta ejecucion
	private String claveEjecucion() {
		// Test Executions created here are kept per "proyecto/nombre", so the same name in another
		// project does not reuse them.
		return XrayServerManager.esClave(testExecutionName) ? testExecutionName : EJECUCIONES_CREADAS.get(projectName + "/" + testExecutionName);
	}

	/**
	 * Only OK and KO are accepted. Any other value throws, and a null resultado throws
	 * NullPointerException from the switch.
	 */
	private static String estado(String resultado) {
		switch (resultado) {
			case "OK": return "PASSED";
			case "KO": return "FAILED";
			default: throw new IllegalArgumentException("Resultado no reconocido para Xray: " + resultado);
		}
	}

}
