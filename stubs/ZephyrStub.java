/*
 * Each request must first pass the basic-credentials check. The path after the API prefix is then
 * split into segments and routed to the search, result listing, result saving or attachment
 * handlers, all under the one lock that also guards the seeding and reading methods. Result ids
 * and attachment ids come from one counter starting at 1000. A PUT rewrites the newest result of
 * the test case, and that result exists for every seeded case because seeding adds the initial
 * one.
 */
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the Zephyr Scale Server / Data Center REST API v1 (/rest/atm/1.0): test run
 * (cycle) search by project and folder, test results of the test cases of a cycle (create,
 * update the last one, list) with their step results (scriptResults) and issue links, and
 * test result attachments. Only the endpoints tools.zephyr.ZephyrManager calls; basic
 * authentication. Cycles and the test cases in them (with their number of steps) are seeded by
 * the test; each seeded test case starts with a "Not Executed" result, as in Zephyr Scale.
 */
public class ZephyrStub extends ServidorStub {

	private static final String API = "/rest/atm/1.0";
	/**
	 * Only a query of exactly this shape is accepted, projectKey with an optional folder, and
	 * anything else gets 400, whereas the Zephyr Scale query language also filters on other
	 * fields.
	 */
	private static final Pattern QUERY = Pattern.compile("projectKey = \"([^\"]*)\"(?: AND folder = \"([^\"]*)\")?");

	private final String usuario;
	private final String password;
	private final List<JSONObject> ciclos = new ArrayList<>();
	private final Map<String, Map<String, Integer>> pasosPorCiclo = new LinkedHashMap<>(); // ciclo -> caso -> pasos
	private final Map<String, List<JSONObject>> resultados = new LinkedHashMap<>(); // ciclo -> resultados
	private final Map<Long, Map<String, byte[]>> adjuntos = new LinkedHashMap<>(); // id resultado -> fichero -> bytes
	private long siguienteId = 1000;

	public ZephyrStub(int puerto, String usuario, String password) throws Exception {
		super(puerto);
		this.usuario = usuario;
		this.password = password;
	}

	/** Ciclo (test run) del proyecto; carpeta y version pueden ser null */
	public synchronized void ciclo(String proyecto, String clave, String nombre, String carpeta, String version) {
		ciclos.add(new JSONObject().put("projectKey", proyecto).put("key", clave).put("name", nombre)
				.put("folder", carpeta == null ? JSONObject.NULL : carpeta).put("version", version == null ? JSONObject.NULL : version));
		pasosPorCiclo.put(clave, new LinkedHashMap<>());
		resultados.put(clave, new ArrayList<>());
	}

	/** Caso de prueba en el ciclo, con su numero de pasos, y su resultado inicial "Not Executed" */
	public synchronized void casoEnCiclo(String ciclo, String testCaseKey, int numeroPasos) {
		pasosPorCiclo.get(ciclo).put(testCaseKey, numeroPasos);
		resultados.get(ciclo).add(nuevoResultado(ciclo, testCaseKey));
	}

	/** Ultimo resultado del caso en el ciclo (id, status, comment, scriptResults, issueLinks) o null */
	public synchronized JSONObject ultimoResultado(String ciclo, String testCaseKey) {
		JSONObject r = ultimo(ciclo, testCaseKey);
		return r == null ? null : new JSONObject(r.toString());
	}

	/** Ficheros adjuntos a un resultado: nombre -> contenido */
	public synchronized Map<String, byte[]> adjuntos(long idResultado) {
		return new LinkedHashMap<>(adjuntos.getOrDefault(idResultado, Map.of()));
	}

	@Override
	protected synchronized void atender(HttpExchange intercambio) throws Exception {
		String[] credenciales = credencialesBasicas(intercambio);
		if (credenciales == null || !credenciales[0].equals(usuario) || credenciales.length < 2 || !credenciales[1].equals(password)) {
			responder(intercambio, 401, "{\"errorMessages\":[\"Unauthorized\"]}");
			return;
		}
		String metodo = intercambio.getRequestMethod();
		String ruta = intercambio.getRequestURI().getPath();
		if (!ruta.startsWith(API + "/")) {
			responder(intercambio, 404, "Not found: " + ruta);
			return;
		}
		String[] p = ruta.substring(API.length() + 1).split("/");
		if (metodo.equals("GET") && ruta.equals(API + "/testrun/search")) {
			buscarCiclos(intercambio);
		} else if (metodo.equals("GET") && p.length == 3 && p[0].equals("testrun") && p[2].equals("testresults")) {
			if (!resultados.containsKey(p[1])) {
				responder(intercambio, 404, "Test run not found: " + p[1]);
				return;
			}
			responderJson(intercambio, 200, new JSONArray(resultados.get(p[1])));
		} else if (p.length == 5 && p[0].equals("testrun") && p[2].equals("testcase") && p[4].equals("testresult")
				&& (metodo.equals("POST") || metodo.equals("PUT"))) {
			guardarResultado(intercambio, metodo, p[1], p[3]);
		} else if (metodo.equals("POST") && p.length == 3 && p[0].equals("testresult") && p[2].equals("attachments")) {
			adjuntar(intercambio, Long.parseLong(p[1]));
		} else {
			responder(intercambio, 404, "Not found: " + metodo + " " + ruta);
		}
	}

	private void buscarCiclos(HttpExchange intercambio) throws Exception {
		Map<String, String> par = parametros(intercambio);
		Matcher m = QUERY.matcher(par.getOrDefault("query", ""));
		if (!m.matches()) {
			responder(intercambio, 400, "{\"errorMessages\":[\"Invalid query: " + par.get("query") + "\"]}");
			return;
		}
		int inicio = Integer.parseInt(par.getOrDefault("startAt", "0"));
		int maximo = Integer.parseInt(par.getOrDefault("maxResults", "200"));
		String campos = par.getOrDefault("fields", "");
		JSONArray lista = new JSONArray();
		int n = 0;
		for (JSONObject c : ciclos) {
			if (c.getString("projectKey").equals(m.group(1)) && (m.group(2) == null || m.group(2).equals(c.opt("folder")))) {
				if (n++ >= inicio && lista.length() < maximo) {
					JSONObject salida = new JSONObject();
					for (String k : c.keySet()) {
						if (campos.isEmpty() || List.of(campos.split(",")).contains(k)) {
							salida.put(k, c.get(k));
						}
					}
					lista.put(salida);
				}
			}
		}
		responderJson(intercambio, 200, lista);
	}

	private void guardarResultado(HttpExchange intercambio, String metodo, String ciclo, String testCase) throws Exception {
		JSONObject cuerpo = new JSONObject(cuerpoTexto(intercambio));
		if (!pasosPorCiclo.containsKey(ciclo) || !pasosPorCiclo.get(ciclo).containsKey(testCase)) {
			responder(intercambio, 404, "{\"errorMessages\":[\"Test case " + testCase + " not found in test run " + ciclo + "\"]}");
			return;
		}
		JSONObject resultado = metodo.equals("POST") ? nuevoResultado(ciclo, testCase) : ultimo(ciclo, testCase);
		for (String campo : new String[] { "status", "comment", "issueLinks" }) {
			if (cuerpo.has(campo)) {
				resultado.put(campo, cuerpo.get(campo));
			}
		}
		JSONArray pasos = cuerpo.optJSONArray("scriptResults");
		for (int i = 0; pasos != null && i < pasos.length(); i++) {
			JSONObject enviado = pasos.getJSONObject(i);
			int indice = enviado.getInt("index");
			if (indice < 0 || indice >= resultado.getJSONArray("scriptResults").length()) {
				responder(intercambio, 400, "{\"errorMessages\":[\"Invalid step index " + indice + "\"]}");
				return;
			}
			JSONObject paso = resultado.getJSONArray("scriptResults").getJSONObject(indice);
			for (String k : enviado.keySet()) {
				paso.put(k, enviado.get(k));
			}
		}
		if (metodo.equals("POST")) {
			resultados.get(ciclo).add(resultado);
		}
		responderJson(intercambio, metodo.equals("POST") ? 201 : 200, new JSONObject().put("id", resultado.getLong("id")));
	}

	private void adjuntar(HttpExchange intercambio, long idResultado) throws Exception {
		boolean existe = resultados.values().stream().flatMap(List::stream).anyMatch(r -> r.getLong("id") == idResultado);
		if (!existe) {
			responder(intercambio, 404, "Test result not found: " + idResultado);
			return;
		}
		JSONArray ids = new JSONArray();
		for (Parte parte : partesMultipart(intercambio)) {
			if ("file".equals(parte.nombre) && parte.fichero != null) {
				adjuntos.computeIfAbsent(idResultado, k -> new LinkedHashMap<>()).put(parte.fichero, parte.datos);
				ids.put(siguienteId++);
			}
		}
		if (ids.isEmpty()) {
			responder(intercambio, 400, "{\"errorMessages\":[\"Missing file part\"]}");
			return;
		}
		responderJson(intercambio, 201, new JSONObject().put("id", ids.getLong(0)));
	}

	private JSONObject nuevoResultado(String ciclo, String testCase) {
		JSONArray pasos = new JSONArray();
		for (int i = 0; i < pasosPorCiclo.get(ciclo).get(testCase); i++) {
			pasos.put(new JSONObject().put("index", i).put("status", "Not Executed"));
		}
		return new JSONObject().put("id", siguienteId++).put("testCaseKey", testCase).put("status", "Not Executed")
				.put("scriptResults", pasos).put("issueLinks", new JSONArray());
	}

	private JSONObject ultimo(String ciclo, String testCase) {
		JSONObject ultimo = null;
		for (JSONObject r : resultados.getOrDefault(ciclo, List.of())) {
			if (r.getString("testCaseKey").equals(testCase)) {
				ultimo = r;
			}
		}
		return ultimo;
	}
}
