package tools.xray;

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
 * Cliente de Xray Server / Data Center (plug-in de Jira): resultados de los CPs por la importacion
 * de resultados en formato JSON de Xray (REST Raven 1.0) y enlace de defectos con los tests por
 * los enlaces de incidencias de Jira (REST API v2). Autenticacion basica.
 * La Test Execution es la indicada por su clave; si el nombre de ejecucion no es una clave de Jira,
 * la primera importacion crea una Test Execution con ese resumen y las siguientes usan la creada.
 */
public class XrayServerManager {

	// Test Executions creadas por importacion en esta ejecucion: "proyecto/nombre" -> clave
	private static final Map<String, String> EJECUCIONES_CREADAS = new HashMap<>();

	private final EgeaCom egea;
	private final String url;
	private final String autorizacion;
	private final String projectName;
	private final String testPlanName;
	private final String testExecutionName;
	private final HTTP http = new HTTP();

	public XrayServerManager(EgeaCom egea, String url, String user, String pass, String projectName, String testPlanName, String testExecutionName) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => url=" + url + " - user=" + user + " - projectName=" + projectName + " - testPlanName=" + testPlanName + " - testExecutionName=" + testExecutionName);
		this.egea = egea;
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		this.autorizacion = HTTP.autorizacionBasica(user, pass);
		this.projectName = projectName;
		this.testPlanName = testPlanName;
		this.testExecutionName = testExecutionName;
	}

	/**
	 * Registra el resultado del test en la Test Execution: estado PASS/FAIL, trazas como comentario,
	 * capturas PNG como evidencias y el defecto, si lo hay
	 */
	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias, String bugId) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => testCaseId=" + testCaseId + " - resultado=" + resultado + " - rutaEvidencias=" + rutaEvidencias + " - bugId=" + bugId);
		if (testCaseId == null || testCaseId.isEmpty()) {
			throw new Exception("Xray Server: el CP no tiene clave de test (external id)");
		}
		// la Test Execution de clave testExecutionName, o la ya creada con ese nombre
		String clave = esClave(testExecutionName) ? testExecutionName : EJECUCIONES_CREADAS.get(projectName + "/" + testExecutionName);
		JSONObject informe = informe(clave, projectName, testPlanName, testExecutionName,
				test(testCaseId, trazas, estado(resultado), rutaEvidencias, bugId));
		egea.getVerbose().reportMsg(thisMethod + " => importando resultado en Xray...");
		String respuesta = http.enviar("POST", url + "/rest/raven/1.0/import/execution", informe.toString(),
				"Authorization", autorizacion, "Content-Type", "application/json", "Accept", "application/json");
		String creada = new JSONObject(respuesta).getJSONObject("testExecIssue").getString("key");
		if (clave == null) {
			EJECUCIONES_CREADAS.put(projectName + "/" + testExecutionName, creada);
		}
		egea.getVerbose().reportMsg(thisMethod + " => resultado importado en la Test Execution " + creada);
	}

	/**
	 * Enlaza el defecto con el test mediante un enlace de incidencias de Jira
	 */
	public void apiLinkDefectToTest(String testCaseId, String idDefecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => testCaseId=" + testCaseId + " - idDefecto=" + idDefecto);
		JSONObject enlace = new JSONObject()
				.put("type", new JSONObject().put("name", "Relates"))
				.put("inwardIssue", new JSONObject().put("key", testCaseId))
				.put("outwardIssue", new JSONObject().put("key", idDefecto));
		http.enviar("POST", url + "/rest/api/2/issueLink", enlace.toString(),
				"Authorization", autorizacion, "Content-Type", "application/json");
		egea.getVerbose().reportMsg(thisMethod + " => defecto " + idDefecto + " enlazado con el test " + testCaseId);
	}

	private static String estado(String resultado) {
		switch (resultado) {
			case "OK": return "PASS";
			case "KO": return "FAIL";
			default: throw new IllegalArgumentException("Resultado no reconocido para Xray: " + resultado);
		}
	}

	// Elemento de "tests" del formato JSON de Xray (comun a Xray Server y Xray Cloud)
	public static JSONObject test(String testKey, String trazas, String estado, String rutaEvidencias, String bugId) throws Exception {
		JSONObject test = new JSONObject().put("testKey", testKey).put("status", estado).put("comment", trazas);
		JSONArray evidencias = new JSONArray();
		for (File png : Evidencias.listar(rutaEvidencias)) {
			evidencias.put(new JSONObject().put("filename", png.getName()).put("contentType", "image/png")
					.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(png.toPath()))));
		}
		if (evidencias.length() > 0) {
			test.put("evidences", evidencias);
		}
		if (bugId != null && !bugId.isEmpty()) {
			test.put("defects", new JSONArray().put(bugId));
		}
		return test;
	}

	// Informe JSON de Xray con un test (comun a Xray Server y Xray Cloud): en la Test Execution de clave
	// claveEjecucion o, si no la hay, en una nueva descrita en "info"
	public static JSONObject informe(String claveEjecucion, String projectName, String testPlanName, String testExecutionName, JSONObject test) {
		JSONObject informe = new JSONObject();
		if (claveEjecucion != null) {
			informe.put("testExecutionKey", claveEjecucion);
		} else {
			JSONObject info = new JSONObject().put("project", projectName);
			if (testExecutionName != null && !testExecutionName.isEmpty()) {
				info.put("summary", testExecutionName);
			}
			if (esClave(testPlanName)) {
				info.put("testPlanKey", testPlanName);
			}
			informe.put("info", info);
		}
		return informe.put("tests", new JSONArray().put(test));
	}

	// Indica si el valor es una clave de incidencia de Jira (PROYECTO-123)
	public static boolean esClave(String valor) {
		return valor != null && valor.matches("[A-Z][A-Z0-9_]*-\\d+");
	}
}
