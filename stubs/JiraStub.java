package stubs;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the Jira Server / Data Center server (REST API v2) with the Xray Server plug-in
 * (Raven REST API): issue creation and reading, issue attachments, issue links and the import of
 * execution results in Xray JSON format. Answers from the users, projects and issues the test seeds
 * and from what it is sent, which it keeps in memory for the test to read back.
 */
public class JiraStub extends ServidorStub {

	/** Estado con el que nacen las incidencias creadas (primer estado del workflow por defecto de Jira) */
	public static final String ESTADO_INICIAL = "Open";

	/** Una incidencia de Jira: campos tal como se enviaron, estado y adjuntos (nombre -> bytes) */
	public static class Incidencia {
		public final String id;
		public final String clave;
		public final JSONObject campos;
		public String estado = ESTADO_INICIAL;
		public final Map<String, byte[]> adjuntos = new LinkedHashMap<>();

		Incidencia(String id, String clave, JSONObject campos) {
			this.id = id;
			this.clave = clave;
			this.campos = campos;
		}

		/** Valor de texto de un campo (summary, description, environment...) o "" */
		public String campo(String nombre) {
			return campos.optString(nombre, "");
		}

		public String tipo() {
			return campos.getJSONObject("issuetype").getString("name");
		}
	}

	/** Enlace entre incidencias (POST /rest/api/2/issueLink) */
	public static class Enlace {
		public final String tipo;
		public final String entrante;
		public final String saliente;

		Enlace(String tipo, String entrante, String saliente) {
			this.tipo = tipo;
			this.entrante = entrante;
			this.saliente = saliente;
		}
	}

	/** Resultado de un test en una Test Execution, recibido por importacion de resultados Xray */
	public static class ResultadoXray {
		public String id;
		public final String ejecucion;
		public final String test;
		public String estado;
		public String comentario;
		public final List<String> defectos = new ArrayList<>();
		public final Map<String, byte[]> evidencias = new LinkedHashMap<>();

		ResultadoXray(String ejecucion, String test) {
			this.ejecucion = ejecucion;
			this.test = test;
		}

		/** Aplica un elemento de "tests" del formato JSON de Xray */
		void aplicar(JSONObject t) {
			estado = t.getString("status");
			comentario = t.optString("comment", comentario);
			JSONArray evs = t.optJSONArray("evidences");
			for (int i = 0; evs != null && i < evs.length(); i++) {
				JSONObject ev = evs.getJSONObject(i);
				evidencias.put(ev.getString("filename"), Base64.getDecoder().decode(ev.getString("data")));
			}
			JSONArray defs = t.optJSONArray("defects");
			for (int i = 0; defs != null && i < defs.length(); i++) {
				if (!defectos.contains(defs.getString(i))) {
					defectos.add(defs.getString(i));
				}
			}
		}
	}

	private final Map<String, String> usuarios = new LinkedHashMap<>();
	private final Map<String, Integer> proyectos = new LinkedHashMap<>(); // clave -> ultimo numero de incidencia
	private final Map<String, Incidencia> incidencias = new LinkedHashMap<>();
	private final List<Enlace> enlaces = new ArrayList<>();
	private final List<ResultadoXray> resultados = new ArrayList<>();
	private int ultimoId = 10000;

	public JiraStub(int puerto) throws Exception {
		super(puerto);
	}

	// ---- datos de partida ----

	public synchronized void usuario(String usuario, String password) {
		usuarios.put(usuario, password);
	}

	public synchronized void proyecto(String clave) {
		proyectos.putIfAbsent(clave, 0);
	}

	/** Incidencia que ya existe en Jira (un Test, una Test Execution...) */
	public synchronized Incidencia incidenciaExistente(String clave, String tipo, String resumen) {
		String proyecto = clave.substring(0, clave.lastIndexOf('-'));
		int numero = Integer.parseInt(clave.substring(clave.lastIndexOf('-') + 1));
		proyectos.merge(proyecto, numero, Math::max);
		JSONObject campos = new JSONObject().put("project", new JSONObject().put("key", proyecto))
				.put("issuetype", new JSONObject().put("name", tipo)).put("summary", resumen);
		Incidencia inc = new Incidencia(String.valueOf(++ultimoId), clave, campos);
		incidencias.put(clave, inc);
		return inc;
	}

	/** Cambia el estado de una incidencia, como lo haria una transicion de su workflow */
	public synchronized void estado(String clave, String estado) {
		incidencias.get(clave).estado = estado;
	}

	// ---- lectura para las pruebas ----

	public synchronized Incidencia incidencia(String clave) {
		return incidencias.get(clave);
	}

	/** Incidencias del tipo indicado (Bug, Test...), en orden de creacion */
	public synchronized List<Incidencia> incidencias(String tipo) {
		List<Incidencia> lista = new ArrayList<>();
		for (Incidencia inc : incidencias.values()) {
			if (inc.tipo().equals(tipo)) {
				lista.add(inc);
			}
		}
		return lista;
	}

	public synchronized List<Enlace> enlaces() {
		return new ArrayList<>(enlaces);
	}

	public synchronized List<ResultadoXray> resultadosXray() {
		return new ArrayList<>(resultados);
	}

	// ---- servidor ----

	@Override
	protected synchronized void atender(HttpExchange ex) throws Exception {
		if (!autenticado(ex)) {
			return;
		}
		String metodo = ex.getRequestMethod();
		String ruta = ex.getRequestURI().getPath();
		if (metodo.equals("POST") && ruta.equals("/rest/api/2/issue")) {
			crear(ex, new JSONObject(cuerpoTexto(ex)).getJSONObject("fields"));
		} else if (metodo.equals("GET") && ruta.matches("/rest/api/2/issue/[^/]+")) {
			Incidencia inc = buscar(ruta.substring(ruta.lastIndexOf('/') + 1));
			if (inc == null) {
				responderJson(ex, 404, error("Issue Does Not Exist"));
				return;
			}
			JSONObject campos = new JSONObject(inc.campos.toString()).put("status", new JSONObject().put("name", inc.estado));
			responderJson(ex, 200, new JSONObject().put("id", inc.id).put("key", inc.clave).put("fields", campos));
		} else if (metodo.equals("POST") && ruta.matches("/rest/api/2/issue/[^/]+/attachments")) {
			adjuntar(ex, ruta.split("/")[5]);
		} else if (metodo.equals("POST") && ruta.equals("/rest/api/2/issueLink")) {
			JSONObject enlace = new JSONObject(cuerpoTexto(ex));
			Incidencia entrante = buscar(enlace.getJSONObject("inwardIssue").getString("key"));
			Incidencia saliente = buscar(enlace.getJSONObject("outwardIssue").getString("key"));
			if (entrante == null || saliente == null) {
				responderJson(ex, 404, error("Issue Does Not Exist"));
				return;
			}
			enlaces.add(new Enlace(enlace.getJSONObject("type").getString("name"), entrante.clave, saliente.clave));
			responder(ex, 201, "");
		} else if (metodo.equals("POST") && ruta.equals("/rest/raven/1.0/import/execution")) {
			try {
				Incidencia ejecucion = importar(new JSONObject(cuerpoTexto(ex)), resultados);
				responderJson(ex, 200, new JSONObject().put("testExecIssue", new JSONObject().put("id", ejecucion.id)
						.put("key", ejecucion.clave).put("self", getUrl() + "/rest/api/2/issue/" + ejecucion.id)));
			} catch (IllegalArgumentException e) {
				responderJson(ex, 400, error(e.getMessage()));
			}
		} else {
			responderJson(ex, 404, error("Not found: " + metodo + " " + ruta));
		}
	}

	/** Comprueba la autenticacion basica contra los usuarios sembrados; si falla responde 401 */
	protected boolean autenticado(HttpExchange ex) throws Exception {
		String[] cred = credencialesBasicas(ex);
		if (cred == null || cred.length < 2 || !cred[1].equals(usuarios.get(cred[0]))) {
			responderJson(ex, 401, error("You are not authenticated"));
			return false;
		}
		return true;
	}

	/** POST issue: crea la incidencia si el proyecto existe y trae tipo y resumen; responde id, key y self */
	protected void crear(HttpExchange ex, JSONObject campos) throws Exception {
		String proyecto = campos.has("project") ? campos.getJSONObject("project").optString("key") : "";
		if (!proyectos.containsKey(proyecto) || !campos.has("issuetype") || campos.optString("summary").isEmpty()) {
			responderJson(ex, 400, error("project, issuetype and summary are required; project '" + proyecto + "' does not exist"));
			return;
		}
		Incidencia inc = nueva(proyecto, campos);
		String ruta = ex.getRequestURI().getPath();
		responderJson(ex, 201, new JSONObject().put("id", inc.id).put("key", inc.clave).put("self", getUrl() + ruta + "/" + inc.id));
	}

	/** Crea una incidencia en el proyecto con los campos indicados */
	protected Incidencia nueva(String proyecto, JSONObject campos) {
		int numero = proyectos.merge(proyecto, 1, Integer::sum);
		Incidencia inc = new Incidencia(String.valueOf(++ultimoId), proyecto + "-" + numero, campos);
		incidencias.put(inc.clave, inc);
		return inc;
	}

	protected void adjuntar(HttpExchange ex, String idOClave) throws Exception {
		Incidencia inc = buscar(idOClave);
		if (!"no-check".equals(ex.getRequestHeaders().getFirst("X-Atlassian-Token"))) {
			responder(ex, 403, "XSRF check failed");
			return;
		}
		if (inc == null) {
			responderJson(ex, 404, error("Issue Does Not Exist"));
			return;
		}
		JSONArray adjuntos = new JSONArray();
		for (Parte parte : partesMultipart(ex)) {
			if ("file".equals(parte.nombre) && parte.fichero != null) {
				inc.adjuntos.put(parte.fichero, parte.datos);
				adjuntos.put(new JSONObject().put("filename", parte.fichero).put("size", parte.datos.length));
			}
		}
		responderJson(ex, 200, adjuntos);
	}

	protected synchronized Incidencia buscar(String idOClave) {
		for (Incidencia inc : incidencias.values()) {
			if (inc.clave.equals(idOClave) || inc.id.equals(idOClave)) {
				return inc;
			}
		}
		return null;
	}

	/**
	 * Importa un informe en formato JSON de Xray (comun a Xray Server y Cloud) en la Test Execution
	 * "testExecutionKey" o en una nueva del proyecto de "info"; cada test se anade o actualiza en resultados
	 * @return la Test Execution; IllegalArgumentException si la ejecucion, el proyecto o algun test no existe
	 */
	synchronized Incidencia importar(JSONObject informe, List<ResultadoXray> resultados) {
		Incidencia ejecucion = null;
		JSONObject info = informe.optJSONObject("info", new JSONObject());
		if (informe.has("testExecutionKey")) {
			ejecucion = buscar(informe.getString("testExecutionKey"));
			if (ejecucion == null || !ejecucion.tipo().equals("Test Execution")) {
				throw new IllegalArgumentException("Test Execution " + informe.getString("testExecutionKey") + " does not exist");
			}
		} else if (!proyectos.containsKey(info.optString("project"))) {
			throw new IllegalArgumentException("info.project '" + info.optString("project") + "' does not exist");
		}
		JSONArray tests = informe.getJSONArray("tests");
		for (int i = 0; i < tests.length(); i++) {
			Incidencia test = buscar(tests.getJSONObject(i).optString("testKey"));
			if (test == null || !test.tipo().equals("Test")) {
				throw new IllegalArgumentException("Test '" + tests.getJSONObject(i).optString("testKey") + "' does not exist");
			}
		}
		if (ejecucion == null) {
			ejecucion = nueva(info.getString("project"), new JSONObject().put("project", new JSONObject().put("key", info.getString("project")))
					.put("issuetype", new JSONObject().put("name", "Test Execution"))
					.put("summary", info.optString("summary", "Execution results")).put("testPlanKey", info.optString("testPlanKey")));
		}
		for (int i = 0; i < tests.length(); i++) {
			JSONObject t = tests.getJSONObject(i);
			ResultadoXray res = null;
			for (ResultadoXray r : resultados) {
				if (r.ejecucion.equals(ejecucion.clave) && r.test.equals(t.getString("testKey"))) {
					res = r;
				}
			}
			if (res == null) {
				res = new ResultadoXray(ejecucion.clave, t.getString("testKey"));
				res.id = String.format("%024x", resultados.size() + 1);
				resultados.add(res);
			}
			res.aplicar(t);
		}
		return ejecucion;
	}

	protected static JSONObject error(String mensaje) {
		return new JSONObject().put("errorMessages", new JSONArray().put(mensaje)).put("errors", new JSONObject());
	}
}
