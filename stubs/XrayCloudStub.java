package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import stubs.JiraStub.ResultadoXray;

/**
 * Stand-in for the Xray Cloud server (REST API v2): authentication with client id and secret, which
 * hands out a token; import of execution results in Xray JSON format with that Bearer token; and the
 * GraphQL calls that tie defects to a test run (getTestExecutions by JQL "key = ..." with a page of its
 * testRuns, at most 100 from start; mutation addDefectsToTestRun). Xray Cloud keeps its issues in Jira
 * Cloud: Tests, Test Executions and defects are the issues of the JiraStub / JiraCloudStub given to it
 * (seeded there), and the Test Executions the import creates are created there. Answers from the API
 * keys the test seeds, from those issues and from what it is sent.
 */
public class XrayCloudStub extends ServidorStub {

	private final Map<String, String> clientes = new LinkedHashMap<>();
	private final List<String> tokens = new ArrayList<>();
	private final List<ResultadoXray> resultados = new ArrayList<>();
	private final JiraStub jira;

	/** @param jira Jira Cloud donde estan los Tests, las Test Executions y los defectos */
	public XrayCloudStub(int puerto, JiraStub jira) throws Exception {
		super(puerto);
		this.jira = jira;
	}

	// ---- datos de partida ----

	/** API key de Xray: client id y client secret */
	public synchronized void cliente(String clientId, String clientSecret) {
		clientes.put(clientId, clientSecret);
	}

	// ---- lectura para las pruebas ----

	public synchronized List<ResultadoXray> resultados() {
		return new ArrayList<>(resultados);
	}

	// ---- servidor ----

	@Override
	protected synchronized void atender(HttpExchange ex) throws Exception {
		String ruta = ex.getRequestURI().getPath();
		if (!ex.getRequestMethod().equals("POST")) {
			responder(ex, 404, "Not found");
			return;
		}
		if (ruta.equals("/api/v2/authenticate")) {
			JSONObject cuerpo = new JSONObject(cuerpoTexto(ex));
			String secreto = clientes.get(cuerpo.optString("client_id"));
			if (secreto == null || !secreto.equals(cuerpo.optString("client_secret"))) {
				responder(ex, 401, "Invalid client credentials");
				return;
			}
			// The token is a random hex string that never expires in this stub, while Xray Cloud
			// hands out a JWT that does expire.
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			responderJson(ex, 200, JSONObject.quote(token));
			return;
		}
		String autorizacion = ex.getRequestHeaders().getFirst("Authorization");
		if (autorizacion == null || !autorizacion.startsWith("Bearer ") || !tokens.contains(autorizacion.substring(7).trim())) {
			responder(ex, 401, "Unauthorized");
		} else if (ruta.equals("/api/v2/import/execution")) {
			importar(ex, new JSONObject(cuerpoTexto(ex)));
		} else if (ruta.equals("/api/v2/graphql")) {
			JSONObject peticion = new JSONObject(cuerpoTexto(ex));
			String consulta = peticion.getString("query");
			JSONObject variables = peticion.optJSONObject("variables", new JSONObject());
			if (consulta.contains("addDefectsToTestRun")) {
				responderJson(ex, 200, anadirDefectos(variables.getString("id"), variables.getJSONArray("issues")));
			} else if (consulta.contains("getTestExecutions")) {
				responderJson(ex, 200, ejecucionesPorJql(variables.getString("jql"), consulta, variables));
			} else {
				// Any other query or mutation gets this error here, though the Xray Cloud GraphQL
				// API serves many more.
				responderJson(ex, 200, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", "Unsupported operation"))));
			}
		} else {
			responder(ex, 404, "Not found");
		}
	}

	private void importar(HttpExchange ex, JSONObject informe) throws Exception {
		// Xray Cloud reads a test's evidences under "evidence" (singular); "evidences" (Xray Server's name) is dropped
		JSONArray tests = informe.optJSONArray("tests", new JSONArray());
		for (int i = 0; i < tests.length(); i++) {
			tests.getJSONObject(i).put("evidences", tests.getJSONObject(i).remove("evidence"));
		}
		try {
			JiraStub.Incidencia ejecucion = jira.importar(informe, resultados);
			responderJson(ex, 200, new JSONObject().put("id", ejecucion.id).put("key", ejecucion.clave)
					.put("self", jira.getUrl() + "/rest/api/3/issue/" + ejecucion.id));
		} catch (IllegalArgumentException e) {
			responderJson(ex, 400, new JSONObject().put("error", e.getMessage()));
		}
	}

	private JiraStub.Incidencia ejecucion(String clave) {
		JiraStub.Incidencia inc = jira.buscar(clave);
		return inc != null && inc.tipo().equals("Test Execution") ? inc : null;
	}

	// getTestExecutions(jql: "key = X") con sus testRuns (id y clave del test), la pagina que piden
	// testRuns(limit: N, start: M o $variable): como mucho 100 por pagina, como Xray Cloud
	private JSONObject ejecucionesPorJql(String jql, String consulta, JSONObject variables) {
		Matcher pagina = Pattern.compile("testRuns\\(limit:\\s*(\\d+)(?:,\\s*start:\\s*(\\$?\\w+))?").matcher(consulta);
		boolean paginada = pagina.find();
		int limite = paginada ? Math.min(100, Integer.parseInt(pagina.group(1))) : 100;
		String start = paginada && pagina.group(2) != null ? pagina.group(2) : "0";
		int inicio = start.startsWith("$") ? variables.optInt(start.substring(1)) : Integer.parseInt(start);
		// Only a "key = X" clause is read, so any other JQL gives no executions in this stub,
		// while Xray Cloud evaluates the whole JQL.
		Matcher m = Pattern.compile("key\\s*=\\s*\"?([A-Za-z0-9_]+-\\d+)\"?").matcher(jql);
		JSONArray lista = new JSONArray();
		JiraStub.Incidencia ejecucion = m.find() ? ejecucion(m.group(1)) : null;
		if (ejecucion != null) {
			JSONArray runs = new JSONArray();
			int total = 0;
			for (ResultadoXray r : resultados) {
				if (r.ejecucion.equals(ejecucion.clave) && total++ >= inicio && runs.length() < limite) {
					runs.put(new JSONObject().put("id", r.id).put("test", new JSONObject().put("jira", new JSONObject().put("key", r.test))));
				}
			}
			lista.put(new JSONObject().put("issueId", ejecucion.id)
					.put("testRuns", new JSONObject().put("total", total).put("start", inicio).put("limit", limite).put("results", runs)));
		}
		return new JSONObject().put("data", new JSONObject().put("getTestExecutions",
				new JSONObject().put("total", lista.length()).put("results", lista)));
	}

	private JSONObject anadirDefectos(String idRun, JSONArray defectos) {
		for (int i = 0; i < defectos.length(); i++) {
			if (jira.buscar(defectos.getString(i)) == null) {
				return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", "Issue '" + defectos.getString(i) + "' not found")));
			}
		}
		for (ResultadoXray r : resultados) {
			if (r.id.equals(idRun)) {
				JSONArray anadidos = new JSONArray();
				for (int i = 0; i < defectos.length(); i++) {
					if (!r.defectos.contains(defectos.getString(i))) {
						r.defectos.add(defectos.getString(i));
						anadidos.put(defectos.getString(i));
					}
				}
				return new JSONObject().put("data", new JSONObject().put("addDefectsToTestRun",
						new JSONObject().put("addedDefects", anadidos).put("warnings", new JSONArray())));
			}
		}
		return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", "Test Run '" + idRun + "' not found")));
	}
}
