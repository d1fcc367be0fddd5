/*
 * Records a test script's outcome and its defects in ALM Octane over the REST API. The constructor
 * signs in with the client id and secret and fixes the workspace base URL, and every later request
 * goes through the same http instance. reportaResultado looks up the test suite and its suite run
 * by name, creating a planned suite run when none exists and caching both ids in fields. It then
 * updates the test's run inside that suite run, attaches the PNG evidence and can link a defect.
 * reportaDefecto creates a defect with traces and data as HTML, and the other public methods read
 * or update existing defects.
 */
package tools.octane;

import com.EgeaCom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

import tools.Evidencias;
import util.http.HTTP;

/**
 * Cliente de la API REST de ALM Octane: inicio de sesion con la clave de acceso de API
 * (client id / client secret, cookie LWSSO_COOKIE_KEY), resultado del CP como run de su test
 * dentro de una suite run, defectos, adjuntos y vinculos del defecto con el test y el run.
 */
public class OctaneManager {

	private static final String FASE_NUEVO = "phase.defect.new";
	private static final String SEVERIDAD_MEDIA = "list_node.severity.medium";
	/**
	 * Prefix only; reportaResultado and getSuiteRunId append "planned", "passed" or "failed",
	 * giving ids such as "list_node.run_native_status.passed".
	 */
	private static final String ESTADO_RUN = "list_node.run_native_status.";

	private final EgeaCom egea;
	private final HTTP http = new HTTP();
	/**
	 * Ends with a slash so collection names such as "defects" or "runs" can be appended directly.
	 */
	private final String urlWorkspace;
	private final String releaseId;
	private final String testSuiteName;
	private final String suiteRunName;
	private final String appModuleName;

	/**
	 * Looked up at most once per instance: null means not resolved yet, and later calls reuse the
	 * cached id.
	 */
	private String idTestSuite;
	private String idSuiteRun;
	private String testId;
	/**
	 * Id of the last run updated by reportaResultado, or whatever setTestRunId stored; null before
	 * either.
	 */
	private String testRunId;

	public OctaneManager(EgeaCom egea, String url, String clientId, String clientSecret, String sharedSpaceId, String workspaceId, String releaseId, String testSuiteName, String suiteRunName, String appModuleName) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		this.egea = egea;
		this.releaseId = releaseId;
		this.testSuiteName = testSuiteName;
		this.suiteRunName = suiteRunName;
		this.appModuleName = appModuleName;
		String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		this.urlWorkspace = base + "/api/shared_spaces/" + sharedSpaceId + "/workspaces/" + workspaceId + "/";

		egea.getVerbose().reportMsg(thisMethod + " => iniciando sesion en Alm Octane. url=" + base + " - clientId=" + clientId
				+ " - sharedSpace=" + sharedSpaceId + " - workspace=" + workspaceId);
		JSONObject credenciales = new JSONObject().put("client_id", clientId).put("client_secret", clientSecret);
		// The response body is not read; a failed sign-in ends construction through the exception
		// thrown by the request.
		http.enviar("POST", base + "/authentication/sign_in", credenciales.toString(), cabeceras());
		egea.getVerbose().reportMsg(thisMethod + " => sesion iniciada");
	}

	/**
	 * Finds the suite by exact name and caches its id; throws when no suite has that name.
	 */
	public String getTestSuiteId() throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		if (idTestSuite == null) {
			egea.getVerbose().reportMsg(thisMethod + " => buscando la test suite " + testSuiteName);
			// Octane queries delimit literal values with ^; when several suites match, buscarUno
			// keeps the first.
			JSONObject suite = buscarUno("test_suites", "name EQ ^" + testSuiteName + "^");
			if (suite == null) {
				throw new Exception("No existe en Alm Octane la test suite " + testSuiteName);
			}
			idTestSuite = suite.get("id").toString();
		}
		egea.getVerbose().reportMsg(thisMethod + " => idTestSuite=" + idTestSuite);
		return idTestSuite;
	}

	/**
	 * Resolves the suite run once per instance, creating it when the lookup finds none, so the
	 * first call may write to Octane.
	 */
	public String getSuiteRunId() throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		if (idSuiteRun == null) {
			String suite = getTestSuiteId();
			// With suiteRunName null or empty, a suite named "Regresion" uses a suite run also
			// named "Regresion".
			String nombre = (suiteRunName == null || suiteRunName.isEmpty()) ? testSuiteName : suiteRunName;
			egea.getVerbose().reportMsg(thisMethod + " => buscando la suite run " + nombre + " de la test suite " + suite);
			// Filters on both name and owning suite, so a suite run with the same name under
			// another suite is not picked.
			JSONObject suiteRun = buscarUno("suite_run", "name EQ ^" + nombre + "^;test EQ {id EQ ^" + suite + "^}");
			if (suiteRun == null) {
				egea.getVerbose().reportMsg(thisMethod + " => no existe, se planifica la suite run");
				// A new suite run starts in the planned status; the release is added only when a
				// release id was configured.
				JSONObject nueva = new JSONObject().put("name", nombre)
						.put("subtype", "run_suite")
						.put("test", referencia("test_suite", suite))
						.put("native_status", referencia("list_node", ESTADO_RUN + "planned"));
				if (releaseId != null && !releaseId.isEmpty()) {
					nueva.put("release", referencia("release", releaseId));
				}
				suiteRun = crear("suite_run", nueva);
			}
			idSuiteRun = suiteRun.get("id").toString();
		}
		egea.getVerbose().reportMsg(thisMethod + " => idSuiteRun=" + idSuiteRun);
		return idSuiteRun;
	}

	public void setTestId(String testId) throws Exception {
		this.testId = testId;
	}

	public String getTestRunId() throws Exception {
		return testRunId;
	}

	public void setTestRunId(String testRunId) throws Exception {
		this.testRunId = testRunId;
	}

	/**
	 * Needs a suite run that already has a run for testCaseId; otherwise it throws before changing
	 * anything.
	 */
	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias, String bugId) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => testCaseId=" + testCaseId + " - resultado=" + resultado + " - bugId=" + bugId);
		testId = testCaseId;
		// Must come first because the run lookup below filters on this suite run id.
		String suiteRun = getSuiteRunId();

		// al planificar la suite run Octane crea un run por cada test de la suite
		JSONObject run = buscarUno("runs", "parent_suite EQ {id EQ ^" + suiteRun + "^};test EQ {id EQ ^" + testCaseId + "^}");
		if (run == null) {
			throw new Exception("El test " + testCaseId + " no tiene run en la suite run " + suiteRun + " de Alm Octane");
		}
		String idRun = run.get("id").toString();
		// The comparison is case-sensitive: "OK" gives passed, while "ok", "KO" or anything else
		// gives failed.
		String estado = ESTADO_RUN + (resultado.equals("OK") ? "passed" : "failed");
		egea.getVerbose().reportMsg(thisMethod + " => actualizando run " + idRun + " con estado " + estado);
		JSONObject cambios = new JSONObject().put("native_status", referencia("list_node", estado)).put("description", html(trazas));
		// The run found in "runs" is updated through the manual_runs collection with the same id;
		// the description holds one escaped trace per line.
		http.enviar("PUT", urlWorkspace + "manual_runs/" + idRun, cambios.toString(), cabeceras());
		testRunId = idRun;

		// Evidence is attached only after the status update, so a failed upload leaves the run
		// already marked.
		adjuntarEvidencias(rutaEvidencias, "owner_run", referencia("run", idRun));
		if (bugId != null && !bugId.isEmpty()) {
			// Sets the defect's single run reference, replacing any run it pointed to before.
			vincularRun(bugId, idRun);
		}
		egea.getVerbose().reportMsg(thisMethod + " => resultado reportado. testRunId=" + testRunId);
	}

	/**
	 * Creates the defect first, because the attachments need its id as owner.
	 */
	public String reportaDefecto(String titulo, String trazas, HashMap<String, String> datos, String rutaEvidencias) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => titulo=" + titulo + " - datos=" + datos);

		// los datos van tras una linea horizontal, fuera de las trazas que cuenta getCountDescriptionIssue
		StringBuilder descripcion = new StringBuilder(html(trazas));
		// With no data there is no horizontal rule, so getCountDescriptionIssue counts the whole
		// description as traces.
		if (datos != null && !datos.isEmpty()) {
			descripcion.append("<hr>");
			for (Map.Entry<String, String> dato : datos.entrySet()) {
				descripcion.append(escapar(dato.getKey() + ": " + dato.getValue())).append("<br>\n");
			}
		}
		JSONObject defecto = new JSONObject().put("name", titulo)
				.put("description", descripcion.toString())
				.put("phase", referencia("phase", FASE_NUEVO))
				.put("severity", referencia("list_node", SEVERIDAD_MEDIA));
		// An unknown module name does not fail the call; the defect is simply created without a
		// product area.
		if (appModuleName != null && !appModuleName.isEmpty()) {
			JSONObject area = buscarUno("product_areas", "name EQ ^" + appModuleName + "^");
			if (area != null) {
				defecto.put("product_areas", new JSONObject().put("data", new JSONArray().put(referencia("product_area", area.get("id").toString()))));
			} else {
				egea.getVerbose().reportMsg(thisMethod + " => no existe el modulo de aplicacion " + appModuleName + ", el defecto se crea sin el");
			}
		}
		String idDefecto = crear("defects", defecto).get("id").toString();
		egea.getVerbose().reportMsg(thisMethod + " => defecto creado. idDefecto=" + idDefecto);

		adjuntarEvidencias(rutaEvidencias, "owner_work_item", referencia("work_item", idDefecto));
		return idDefecto;
	}

	/**
	 * The phase reference may come back without its name; in that case a second request reads the
	 * name from the phases collection.
	 */
	public String getStatusIssue(String idDefecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		JSONObject fase = leer("defects", idDefecto, "phase").getJSONObject("phase");
		String nombre = fase.optString("name", null);
		if (nombre == null) {
			nombre = leer("phases", fase.get("id").toString(), "name").getString("name");
		}
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto + " - estado=" + nombre);
		return nombre;
	}

	/**
	 * Counts only the trace lines written by reportaDefecto, ignoring the data after the
	 * horizontal rule.
	 */
	public int getCountDescriptionIssue(String idDefecto) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		String descripcion = leer("defects", idDefecto, "description").optString("description", "");
		// solo las trazas: lo que va antes de la linea horizontal de los datos, con una linea por <br> o parrafo
		// contadas como Report.checkDefectoBD cuenta las trazas (split("\n"), lineas vacias incluidas)
		String trazas = descripcion.split("(?i)<hr\\s*/?>", 2)[0].replaceAll("\\r?\\n", "")
				.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "");
		// Example: traces "a\nb" were stored as "a<br>\nb<br>\n"; stripping newlines gives
		// "a<br>b<br>", turning br into line breaks gives "a\nb\n", and split drops the trailing
		// empty string, so 2.
		int lineas = trazas.isEmpty() ? 0 : trazas.split("\n").length;
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto + " - lineas de trazas=" + lineas);
		return lineas;
	}

	/**
	 * Adds testId to the defect's test references unless it is already there; a null or empty
	 * testId changes nothing.
	 */
	public void linkDefectToTests(String idDefecto, String testSuiteId, String testId) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto + " - testSuiteId=" + testSuiteId + " - testId=" + testId);
		if (testId == null || testId.isEmpty()) {
			egea.getVerbose().reportMsg(thisMethod + " => sin test que vincular");
			return;
		}
		// "test" es una referencia multiple: se anade el test a los que ya tenga el defecto
		JSONObject actual = leer("defects", idDefecto, "test").optJSONObject("test");
		// A defect with no tests starts from an empty list.
		JSONArray tests = actual == null ? new JSONArray() : actual.optJSONArray("data");
		for (int i = 0; i < tests.length(); i++) {
			if (tests.getJSONObject(i).get("id").toString().equals(testId)) {
				egea.getVerbose().reportMsg(thisMethod + " => el defecto ya estaba vinculado al test");
				return;
			}
		}
		// The PUT sends the whole list, the existing references plus the new one, so earlier
		// linked tests stay in it.
		tests.put(referencia("test", testId));
		JSONObject cambios = new JSONObject().put("test", new JSONObject().put("data", tests));
		http.enviar("PUT", urlWorkspace + "defects/" + idDefecto, cambios.toString(), cabeceras());
		egea.getVerbose().reportMsg(thisMethod + " => defecto vinculado al test " + testId);
	}

	/**
	 * Does nothing when no run id is given, for example when reportaResultado never ran.
	 */
	public void linkDefectToRuns(String idDefecto, String suiteRunId, String runId) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto + " - suiteRunId=" + suiteRunId + " - runId=" + runId);
		if (runId == null || runId.isEmpty()) {
			egea.getVerbose().reportMsg(thisMethod + " => no se reporto run del CP, no hay run que vincular");
			return;
		}
		vincularRun(idDefecto, runId);
	}

	// el defecto se abrio en ese run (campo de referencia "run" del defecto)
	private void vincularRun(String idDefecto, String idRun) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		// Overwrites the run reference, so only the last linked run remains on the defect.
		JSONObject cambios = new JSONObject().put("run", referencia("run", idRun));
		http.enviar("PUT", urlWorkspace + "defects/" + idDefecto, cambios.toString(), cabeceras());
		egea.getVerbose().reportMsg(thisMethod + " => defecto " + idDefecto + " vinculado al run " + idRun);
	}

	/**
	 * Makes one POST per PNG, in name order; a missing or empty folder sends nothing.
	 * campoPropietario says whether the owner is a run or a work item.
	 */
	private void adjuntarEvidencias(String rutaEvidencias, String campoPropietario, JSONObject propietario) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		for (File png : Evidencias.listar(rutaEvidencias)) {
			JSONObject entidad = new JSONObject().put("name", png.getName()).put(campoPropietario, propietario);
			// The entity part names the file and its owner; the content part carries the PNG
			// bytes.
			HttpEntity multipart = MultipartEntityBuilder.create()
					.addTextBody("entity", entidad.toString(), ContentType.APPLICATION_JSON)
					.addBinaryBody("content", png, ContentType.create("image/png"), png.getName())
					.build();
			// The multipart body is serialised into bytes so http.enviar can send it with the
			// boundary-bearing content type instead of the JSON headers.
			ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
			multipart.writeTo(cuerpo);
			http.enviar("POST", urlWorkspace + "attachments", cuerpo.toByteArray(), "HPECLIENTTYPE", "HPE_REST_API_TECH_PREVIEW",
					"Accept", "application/json", "Content-Type", multipart.getContentType().getValue());
			egea.getVerbose().reportMsg(thisMethod + " => evidencia adjuntada: " + png.getName() + " a " + campoPropietario + "=" + propietario.get("id"));
		}
	}

	private JSONObject buscarUno(String coleccion, String consulta) throws Exception {
		// The query is wrapped in double quotes and URL-encoded, and the + that URLEncoder uses
		// for spaces becomes %20. Example: name EQ ^Smoke^ becomes %22name%20EQ%20%5ESmoke%5E%22.
		String q = URLEncoder.encode("\"" + consulta + "\"", StandardCharsets.UTF_8).replace("+", "%20");
		JSONArray datos = new JSONObject(http.get(urlWorkspace + coleccion + "?query=" + q, cabeceras())).getJSONArray("data");
		// Returns null when nothing matches, which callers use to decide whether to create the
		// entity or fail.
		return datos.length() == 0 ? null : datos.getJSONObject(0);
	}

	/**
	 * Reads one entity by id, asking only for the comma-separated fields given.
	 */
	private JSONObject leer(String coleccion, String id, String campos) throws Exception {
		return new JSONObject(http.get(urlWorkspace + coleccion + "/" + id + "?fields=" + campos, cabeceras()));
	}

	private JSONObject crear(String coleccion, JSONObject entidad) throws Exception {
		// Octane takes new entities inside a data array; the first entity of the reply is the
		// created one, with its id.
		JSONObject cuerpo = new JSONObject().put("data", new JSONArray().put(entidad));
		return new JSONObject(http.enviar("POST", urlWorkspace + coleccion, cuerpo.toString(), cabeceras()))
				.getJSONArray("data").getJSONObject(0);
	}

	/**
	 * Reference object that Octane uses for relation fields, for example {type: "run", id: "42"}.
	 */
	private static JSONObject referencia(String tipo, String id) {
		return new JSONObject().put("type", tipo).put("id", id);
	}

	/**
	 * Builds a new array on each call; the HPECLIENTTYPE header is sent with every JSON request.
	 */
	private static String[] cabeceras() {
		return new String[] { "HPECLIENTTYPE", "HPE_REST_API_TECH_PREVIEW", "Content-Type", "application/json", "Accept", "application/json" };
	}

	// descripcion HTML de Octane: una traza por linea
	private static String html(String trazas) {
		StringBuilder sb = new StringBuilder();
		// Each line, including the last, is followed by "<br>\n"; getCountDescriptionIssue depends
		// on this layout when it counts lines.
		for (String linea : trazas.split("\\r?\\n")) {
			sb.append(escapar(linea)).append("<br>\n");
		}
		return sb.toString();
	}

	/**
	 * Ampersands are replaced first so that the entities added for angle brackets are not escaped
	 * a second time: "<a & b>" becomes "&lt;a &amp; b&gt;".
	 */
	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
