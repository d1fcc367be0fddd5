package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the ALM Octane server (REST API), one shared space and workspace: sign-in with
 * an API access key (POST /authentication/sign_in, session cookie LWSSO_COOKIE_KEY, every /api
 * request without that session is refused with 401), test_suites, suite_run (planning one creates
 * a run for each test of its suite), runs, manual_runs, defects, phases, product_areas and
 * attachments (multipart "entity" + "content"). Queries: conditions "field EQ ^value^" and
 * "field EQ {id EQ ^value^}" joined by ";". Entities are kept in memory as sent.
 */
public class OctaneStub extends ServidorStub {

	private static final Pattern CONDICION = Pattern.compile("(\\w+) EQ (?:\\{id EQ \\^([^^]*)\\^\\}|\\^([^^]*)\\^)");

	private final String clientId;
	private final String clientSecret;
	private final String rutaWorkspace;
	private final Set<String> sesiones = new HashSet<>();
	private final Map<String, Map<String, JSONObject>> colecciones = new HashMap<>();
	private final Map<String, List<String>> testsDeSuite = new HashMap<>();
	private int rechazos;
	private int siguienteId = 1001;

	public OctaneStub(int puerto, String clientId, String clientSecret, String sharedSpaceId, String workspaceId) throws IOException {
		super(puerto);
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.rutaWorkspace = "/api/shared_spaces/" + sharedSpaceId + "/workspaces/" + workspaceId + "/";
	}

	// ---- seed

	/** Test suite with the ids of the tests it holds */
	public synchronized void suite(String id, String nombre, String... idsTests) {
		coleccion("test_suites").put(id, new JSONObject().put("type", "test").put("subtype", "test_suite").put("id", id).put("name", nombre));
		testsDeSuite.put(id, List.of(idsTests));
	}

	/** Application module (product area) */
	public synchronized void areaProducto(String id, String nombre) {
		coleccion("product_areas").put(id, new JSONObject().put("type", "product_area").put("id", id).put("name", nombre));
	}

	/** Phase of the defects, e.g. fase("phase.defect.new", "New") */
	public synchronized void fase(String id, String nombre) {
		coleccion("phases").put(id, new JSONObject().put("type", "phase").put("id", id).put("name", nombre));
	}

	// ---- read back

	/** Suite runs and the runs of their tests, as created and updated */
	public synchronized List<JSONObject> runs() {
		return new ArrayList<>(coleccion("runs").values());
	}

	public synchronized List<JSONObject> defectos() {
		return new ArrayList<>(coleccion("defects").values());
	}

	/** Attachment entities as sent, plus "size" of their content */
	public synchronized List<JSONObject> adjuntos() {
		return new ArrayList<>(coleccion("attachments").values());
	}

	/** Sign-ins refused for wrong client id or secret */
	public synchronized int rechazos() {
		return rechazos;
	}

	@Override
	protected synchronized void atender(HttpExchange intercambio) throws Exception {
		String ruta = intercambio.getRequestURI().getPath();
		String metodo = intercambio.getRequestMethod();
		if (ruta.equals("/authentication/sign_in") && metodo.equals("POST")) {
			JSONObject credenciales = new JSONObject(cuerpoTexto(intercambio));
			if (!clientId.equals(credenciales.optString("client_id")) || !clientSecret.equals(credenciales.optString("client_secret"))) {
				rechazos++;
				responderJson(intercambio, 401, new JSONObject().put("error_code", "platform.authentication_failed"));
				return;
			}
			String sesion = UUID.randomUUID().toString();
			sesiones.add(sesion);
			intercambio.getResponseHeaders().add("Set-Cookie", "LWSSO_COOKIE_KEY=" + sesion + "; Path=/");
			responder(intercambio, 200, "");
			return;
		}
		if (!sesiones.contains(sesion(intercambio))) {
			responderJson(intercambio, 401, new JSONObject().put("error_code", "platform.not_authenticated"));
			return;
		}
		if (!ruta.startsWith(rutaWorkspace)) {
			responder(intercambio, 404, "workspace desconocido: " + ruta);
			return;
		}
		String[] partes = ruta.substring(rutaWorkspace.length()).split("/");
		String nombre = partes[0];
		String id = partes.length > 1 ? partes[1] : null;
		Map<String, JSONObject> entidades = coleccion(nombre.equals("suite_run") || nombre.equals("manual_runs") ? "runs" : nombre);

		if (metodo.equals("GET") && id == null) {
			JSONArray datos = new JSONArray();
			for (JSONObject entidad : entidades.values()) {
				// Paging and field selection (limit, offset, fields) are not read: every matching
				// entity comes back whole and total_count equals the number returned, whereas
				// Octane returns one page of the requested fields.
				if ((!nombre.equals("suite_run") || "run_suite".equals(entidad.optString("subtype")))
						&& cumple(entidad, parametros(intercambio).getOrDefault("query", ""))) {
					datos.put(entidad);
				}
			}
			responderJson(intercambio, 200, new JSONObject().put("total_count", datos.length()).put("data", datos));
		} else if (metodo.equals("GET") && entidades.containsKey(id)) {
			responderJson(intercambio, 200, entidades.get(id));
		} else if (metodo.equals("PUT") && entidades.containsKey(id)) {
			JSONObject cambios = new JSONObject(cuerpoTexto(intercambio));
			for (String campo : cambios.keySet()) {
				entidades.get(id).put(campo, cambios.get(campo));
			}
			responderJson(intercambio, 200, entidades.get(id));
		} else if (metodo.equals("POST") && nombre.equals("attachments")) {
			JSONObject adjunto = null;
			int tamano = -1;
			for (Parte parte : partesMultipart(intercambio)) {
				if ("entity".equals(parte.nombre)) {
					adjunto = new JSONObject(new String(parte.datos, StandardCharsets.UTF_8));
				} else if ("content".equals(parte.nombre)) {
					tamano = parte.datos.length;
				}
			}
			if (adjunto == null || tamano < 0) {
				responder(intercambio, 400, "faltan las partes entity y content");
				return;
			}
			responderJson(intercambio, 201, respuesta(alta(entidades, adjunto.put("type", "attachment").put("size", tamano))));
		} else if (metodo.equals("POST") && (nombre.equals("suite_run") || nombre.equals("defects"))) {
			// Only the first element of "data" is created and answered here, whereas Octane
			// creates every entity sent in that array.
			JSONObject entidad = new JSONObject(cuerpoTexto(intercambio)).getJSONArray("data").getJSONObject(0);
			if (nombre.equals("defects") && (!entidad.has("name") || !entidad.has("phase") || !entidad.has("severity"))) {
				responder(intercambio, 400, "un defecto necesita name, phase y severity");
				return;
			}
			alta(entidades, entidad.put("type", nombre.equals("defects") ? "defect" : "run"));
			if (nombre.equals("suite_run")) {
				planificar(entidades, entidad);
			}
			responderJson(intercambio, 201, respuesta(entidad));
		} else {
			responder(intercambio, 404, metodo + " " + ruta);
		}
	}

	// como Octane, planificar la suite run crea un run planificado de cada test de la suite
	private void planificar(Map<String, JSONObject> runs, JSONObject suiteRun) {
		String idSuite = suiteRun.getJSONObject("test").get("id").toString();
		for (String idTest : testsDeSuite.getOrDefault(idSuite, List.of())) {
			alta(runs, new JSONObject().put("type", "run").put("subtype", "run_manual").put("name", suiteRun.getString("name"))
					.put("test", new JSONObject().put("type", "test").put("id", idTest))
					.put("parent_suite", new JSONObject().put("type", "run").put("id", suiteRun.get("id").toString()))
					.put("native_status", new JSONObject().put("type", "list_node").put("id", "list_node.run_native_status.planned")));
		}
	}

	private JSONObject alta(Map<String, JSONObject> entidades, JSONObject entidad) {
		String id = String.valueOf(siguienteId++);
		entidades.put(id, entidad.put("id", id));
		return entidad;
	}

	private static JSONObject respuesta(JSONObject entidad) {
		return new JSONObject().put("total_count", 1).put("data", new JSONArray().put(entidad));
	}

	private static boolean cumple(JSONObject entidad, String consulta) {
		Matcher m = CONDICION.matcher(consulta);
		// Only "EQ" conditions are matched; a condition with any other operator is skipped, so the
		// entity still counts as a match, whereas Octane filters on it.
		while (m.find()) {
			Object valor = entidad.opt(m.group(1));
			String actual = valor instanceof JSONObject ? ((JSONObject) valor).opt("id") + "" : valor + "";
			if (!actual.equals(m.group(2) != null ? m.group(2) : m.group(3))) {
				return false;
			}
		}
		return true;
	}

	private static String sesion(HttpExchange intercambio) {
		String cookies = intercambio.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] kv = cookie.trim().split("=", 2);
				if (kv[0].equals("LWSSO_COOKIE_KEY") && kv.length == 2) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private Map<String, JSONObject> coleccion(String nombre) {
		return colecciones.computeIfAbsent(nombre, k -> new LinkedHashMap<>());
	}
}
