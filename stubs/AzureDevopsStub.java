/*
 * Serves, from in-memory maps under one lock, the Azure DevOps routes for test plans, runs,
 * results, attachments and Bug work items. Azure DevOps numbers runs, results and work items
 * separately, but here one counter hands out all these ids, so a run, a result and a bug never
 * share an id.
 */
package stubs;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the Azure DevOps Services/Server REST API of one organization (or collection):
 * test plans of a project (testplan/plans), test runs with their results and result attachments
 * (test/runs), work item attachments (wit/attachments) and Bug work items (wit/workitems).
 * Only the endpoints tools.azure.AzureManager calls; basic authentication user:PAT.
 * Keeps in memory what it is sent; test plans and their test cases are seeded by the test.
 */
public class AzureDevopsStub extends ServidorStub {

	private final String organizacion;
	private final String usuario;
	private final String token;
	private long siguienteId = 1; // ids de runs, resultados y work items (unicos entre todos)
	private final Map<String, JSONObject> planes = new LinkedHashMap<>(); // proyecto/idPlan -> plan
	private final Map<String, JSONObject> runs = new LinkedHashMap<>();
	private final Map<String, JSONObject> workItems = new LinkedHashMap<>();
	private final Map<String, String> urlsAdjuntos = new LinkedHashMap<>(); // url -> nombre de fichero
	private final Map<String, byte[]> adjuntos = new LinkedHashMap<>(); // nombre de fichero -> contenido

	public AzureDevopsStub(int puerto, String organizacion, String usuario, String token) throws Exception {
		super(puerto);
		this.organizacion = organizacion;
		this.usuario = usuario;
		this.token = token;
	}

	/** Url de la organizacion (URLAZURE / URLDEFECTOAZURE) */
	public String getUrlOrganizacion() {
		return getUrl() + "/" + organizacion;
	}

	// ---- datos de partida
	public synchronized void planPruebas(String proyecto, String id, String nombre, String... idsCasos) {
		planes.put(proyecto + "/" + id, new JSONObject().put("id", Long.valueOf(id)).put("name", nombre).put("casos", new JSONArray(idsCasos)));
	}

	public synchronized void estadoWorkItem(String id, String estado) {
		workItems.get(id).getJSONObject("fields").put("System.State", estado);
	}

	// ---- lectura de lo recibido
	/** Run: id, name, plan.id, results (id, testCase.id, outcome, state, comment, associatedBugs, attachments[fileName]) */
	public synchronized JSONObject run(String id) {
		return runs.get(id);
	}

	/** Work items creados: id, fields, relations */
	public synchronized List<JSONObject> workItems() {
		return new ArrayList<>(workItems.values());
	}

	/** Ficheros subidos con wit/attachments: nombre -> contenido */
	public synchronized Map<String, byte[]> adjuntos() {
		return new LinkedHashMap<>(adjuntos);
	}

	@Override
	protected synchronized void atender(HttpExchange ex) throws Exception {
		String[] cred = credencialesBasicas(ex);
		if (cred == null || cred.length < 2 || !cred[0].equals(usuario) || !cred[1].equals(token)) {
			responder(ex, 401, "TF400813: The user is not authorized to access this resource.");
			return;
		}
		Map<String, String> params = parametros(ex);
		String ruta = ex.getRequestURI().getPath();
		int api = ruta.indexOf("/_apis/");
		if (!params.containsKey("api-version") || api < 0 || !ruta.startsWith("/" + organizacion + "/")) {
			responder(ex, 400, "api-version requerido / ruta no reconocida: " + ruta);
			return;
		}
		// The project is taken from the text between the organization and /_apis/, so every route
		// here needs a project segment. Azure DevOps also serves wit/attachments and
		// wit/workitems/{id} at organization level.
		String proyecto = ruta.substring(organizacion.length() + 2, api);
		String[] p = ruta.substring(api + 7).toLowerCase().split("/");
		String metodo = ex.getRequestMethod();

		if (metodo.equals("GET") && String.join("/", p).equals("testplan/plans")) {
			JSONArray lista = new JSONArray();
			planes.forEach((k, v) -> {
				if (k.startsWith(proyecto + "/")) {
					lista.put(new JSONObject().put("id", v.get("id")).put("name", v.get("name")));
				}
			});
			responderJson(ex, 200, new JSONObject().put("value", lista).put("count", lista.length()));
		} else if (metodo.equals("POST") && String.join("/", p).equals("test/runs")) {
			JSONObject peticion = new JSONObject(cuerpoTexto(ex));
			String idPlan = String.valueOf(peticion.getJSONObject("plan").get("id"));
			if (!planes.containsKey(proyecto + "/" + idPlan)) {
				responder(ex, 400, "El test plan " + idPlan + " no existe en el proyecto " + proyecto);
				return;
			}
			String id = String.valueOf(siguienteId++);
			JSONObject run = new JSONObject().put("id", Long.valueOf(id)).put("name", peticion.optString("name"))
					.put("plan", new JSONObject().put("id", idPlan)).put("automated", peticion.optBoolean("automated"))
					.put("project", proyecto).put("results", new JSONArray());
			runs.put(id, run);
			responderJson(ex, 200, new JSONObject(run, "id", "name", "plan", "automated"));
		} else if (p.length >= 4 && p[0].equals("test") && p[1].equals("runs") && p[3].equals("results")) {
			JSONObject run = runs.get(p[2]);
			if (run == null || !run.getString("project").equals(proyecto)) {
				responder(ex, 404, "Test run " + p[2] + " no encontrado");
				return;
			}
			resultados(ex, metodo, run, p);
		} else if (metodo.equals("POST") && String.join("/", p).equals("wit/attachments")) {
			String url = getUrlOrganizacion() + "/_apis/wit/attachments/" + UUID.randomUUID() + "?fileName=" + params.get("fileName");
			urlsAdjuntos.put(url, params.get("fileName"));
			adjuntos.put(params.get("fileName"), cuerpo(ex));
			responderJson(ex, 201, new JSONObject().put("id", url.replaceAll(".*/|\\?.*", "")).put("url", url));
		} else if (metodo.equals("POST") && String.join("/", p).equals("wit/workitems/$bug")) {
			String tipo = ex.getRequestHeaders().getFirst("Content-Type");
			if (tipo == null || !tipo.startsWith("application/json-patch+json")) {
				responder(ex, 415, "Content-Type debe ser application/json-patch+json");
				return;
			}
			crearBug(ex, proyecto, new JSONArray(cuerpoTexto(ex)));
		} else if (metodo.equals("GET") && p.length == 3 && p[0].equals("wit") && p[1].equals("workitems")) {
			JSONObject wi = workItems.get(p[2]);
			if (wi == null || !wi.getJSONObject("fields").getString("System.TeamProject").equals(proyecto)) {
				responder(ex, 404, "TF401232: Work item " + p[2] + " does not exist");
				return;
			}
			responderJson(ex, 200, wi);
		} else {
			responder(ex, 404, "Endpoint no soportado: " + metodo + " " + ruta);
		}
	}

	private void resultados(HttpExchange ex, String metodo, JSONObject run, String[] p) throws Exception {
		JSONArray lista = run.getJSONArray("results");
		if (p.length == 6 && p[5].equals("attachments") && metodo.equals("POST")) {
			JSONObject resultado = buscar(lista, p[4]);
			JSONObject adjunto = new JSONObject(cuerpoTexto(ex));
			byte[] datos = Base64.getDecoder().decode(adjunto.getString("stream"));
			long id = siguienteId++;
			resultado.getJSONArray("attachments").put(new JSONObject().put("id", id).put("fileName", adjunto.getString("fileName")).put("size", datos.length));
			responderJson(ex, 200, new JSONObject().put("id", id).put("url", getUrlOrganizacion() + "/_apis/test/Runs/" + p[2] + "/Results/" + p[4] + "/Attachments/" + id));
			return;
		}
		if (p.length != 4) {
			responder(ex, 404, "Endpoint no soportado");
			return;
		}
		if (metodo.equals("GET")) {
			responderJson(ex, 200, new JSONObject().put("count", lista.length()).put("value", lista));
			return;
		}
		JSONArray peticion = new JSONArray(cuerpoTexto(ex));
		JSONArray respuesta = new JSONArray();
		JSONArray casos = planes.get(run.getString("project") + "/" + run.getJSONObject("plan").getString("id")).getJSONArray("casos");
		for (int i = 0; i < peticion.length(); i++) {
			JSONObject r = peticion.getJSONObject(i);
			JSONObject destino;
			if (metodo.equals("POST")) {
				String idCaso = String.valueOf(r.getJSONObject("testCase").get("id"));
				if (!casos.toList().contains(idCaso)) {
					responder(ex, 400, "El caso de prueba " + idCaso + " no pertenece al test plan del run");
					return;
				}
				destino = new JSONObject().put("id", siguienteId++).put("testCase", new JSONObject().put("id", idCaso)).put("attachments", new JSONArray());
				lista.put(destino);
			} else {
				// An unknown result id makes buscar throw here, rather than answering with an HTTP
				// error as Azure DevOps does.
				destino = buscar(lista, String.valueOf(r.get("id")));
			}
			JSONArray bugs = r.optJSONArray("associatedBugs");
			for (int b = 0; bugs != null && b < bugs.length(); b++) {
				if (!workItems.containsKey(String.valueOf(bugs.getJSONObject(b).get("id")))) {
					responder(ex, 400, "El work item " + bugs.getJSONObject(b).get("id") + " no existe");
					return;
				}
			}
			// Only these four fields are kept. Other fields that Azure DevOps stores on a result,
			// such as errorMessage or durationInMs, are dropped here.
			for (String campo : new String[] { "outcome", "state", "comment", "associatedBugs" }) {
				if (r.has(campo)) {
					destino.put(campo, r.get(campo));
				}
			}
			respuesta.put(destino);
		}
		responderJson(ex, 200, new JSONObject().put("count", respuesta.length()).put("value", respuesta));
	}

	private void crearBug(HttpExchange ex, String proyecto, JSONArray operaciones) throws Exception {
		String id = String.valueOf(siguienteId++);
		JSONObject campos = new JSONObject();
		JSONArray relaciones = new JSONArray();
		for (int i = 0; i < operaciones.length(); i++) {
			JSONObject op = operaciones.getJSONObject(i);
			String ruta = op.getString("path");
			// Every /fields/ path is set whatever its op, so remove or test operations also set
			// the value here, whereas Azure DevOps applies them as written.
			if (ruta.startsWith("/fields/")) {
				campos.put(ruta.substring(8), op.get("value"));
			} else if (ruta.equals("/relations/-")) {
				JSONObject rel = op.getJSONObject("value");
				if (rel.getString("rel").equals("AttachedFile") && !urlsAdjuntos.containsKey(rel.getString("url"))) {
					responder(ex, 400, "Adjunto no encontrado: " + rel.getString("url"));
					return;
				}
				relaciones.put(rel);
			}
		}
		campos.put("System.Id", Long.valueOf(id)).put("System.WorkItemType", "Bug").put("System.State", "New").put("System.TeamProject", proyecto);
		JSONObject wi = new JSONObject().put("id", Long.valueOf(id)).put("rev", 1).put("fields", campos).put("relations", relaciones)
				.put("url", getUrlOrganizacion() + "/_apis/wit/workItems/" + id);
		workItems.put(id, wi);
		responderJson(ex, 200, wi);
	}

	private static JSONObject buscar(JSONArray lista, String id) throws Exception {
		for (int i = 0; i < lista.length(); i++) {
			if (String.valueOf(lista.getJSONObject(i).get("id")).equals(id)) {
				return lista.getJSONObject(i);
			}
		}
		throw new Exception("Resultado " + id + " no encontrado");
	}
}
