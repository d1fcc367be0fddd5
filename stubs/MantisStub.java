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
 * Stand-in for the Mantis server: its REST API, only the calls MantisManager makes:
 * POST /api/rest/issues (issue with project and category by name, summary, description,
 * additional_information and base64 files) and GET /api/rest/issues/{id}.
 * Requests authenticate as Mantis REST does, with the API token in the Authorization header;
 * the token belongs to the user given to the constructor, who becomes the issues' reporter.
 * Projects (with their categories) are seeded by the test, which can also move an issue to
 * another state as a Mantis user would; the issues it receives are kept for reading back.
 */
public class MantisStub extends ServidorStub {

	public static final String RUTA = "/api/rest/issues";

	/** Una incidencia recibida */
	public static class Defecto {
		public int id;
		public String proyecto;
		public String categoria;
		public String resumen;
		public String descripcion;
		public String infoAdicional;
		public String informador;
		public String estado = "new";
		public final Map<String, byte[]> adjuntos = new LinkedHashMap<>();
	}

	private final String usuario;
	private final String token;
	private final Map<String, List<String>> proyectos = new LinkedHashMap<>(); // nombre -> categorias
	private final List<Defecto> defectos = new ArrayList<>();

	public MantisStub(int puerto, String usuario, String token) throws Exception {
		super(puerto);
		this.usuario = usuario;
		this.token = token;
	}

	/** Semilla: proyecto con sus categorias */
	public synchronized void proyecto(String nombre, String... categorias) {
		proyectos.put(nombre, List.of(categorias));
	}

	/** Cambia el estado de una incidencia (resolved, closed...), como lo haria un usuario de Mantis */
	public synchronized void estado(String idDefecto, String estado) {
		defectos.get(Integer.parseInt(idDefecto) - 1).estado = estado;
	}

	/** Incidencias recibidas, en orden de alta */
	public synchronized List<Defecto> defectos() {
		return new ArrayList<>(defectos);
	}

	@Override
	protected synchronized void atender(HttpExchange intercambio) throws Exception {
		String ruta = intercambio.getRequestURI().getPath();
		String metodo = intercambio.getRequestMethod();
		if (!ruta.startsWith(RUTA)) {
			responder(intercambio, 404, "Not Found");
			return;
		}
		if (!token.equals(intercambio.getRequestHeaders().getFirst("Authorization"))) {
			responderJson(intercambio, 401, new JSONObject().put("message", "API token not found"));
			return;
		}
		if (metodo.equals("POST") && (ruta.equals(RUTA) || ruta.equals(RUTA + "/"))) {
			alta(intercambio, new JSONObject(cuerpoTexto(intercambio)));
		} else if (metodo.equals("GET") && ruta.matches(RUTA + "/\\d+")) {
			int id = Integer.parseInt(ruta.substring(RUTA.length() + 1));
			if (id < 1 || id > defectos.size()) {
				responderJson(intercambio, 404, new JSONObject().put("message", "Issue #" + id + " not found").put("code", 1100));
			} else {
				responderJson(intercambio, 200, new JSONObject().put("issues", new JSONArray().put(json(defectos.get(id - 1)))));
			}
		} else {
			responder(intercambio, 405, "Method Not Allowed");
		}
	}

	private void alta(HttpExchange intercambio, JSONObject issue) throws Exception {
		String proyecto = issue.optJSONObject("project", new JSONObject()).optString("name");
		String categoria = issue.optJSONObject("category", new JSONObject()).optString("name");
		if (!proyectos.containsKey(proyecto)) {
			responderJson(intercambio, 404, new JSONObject().put("message", "Project '" + proyecto + "' not found").put("code", 700));
			return;
		}
		if (!proyectos.get(proyecto).contains(categoria)) {
			responderJson(intercambio, 400, new JSONObject().put("message", "Category '" + categoria + "' not found").put("code", 1502));
			return;
		}
		if (issue.optString("summary").isEmpty() || issue.optString("description").isEmpty()) {
			responderJson(intercambio, 400, new JSONObject().put("message", "Summary and description are required").put("code", 11));
			return;
		}
		Defecto defecto = new Defecto();
		defecto.id = defectos.size() + 1;
		defecto.proyecto = proyecto;
		defecto.categoria = categoria;
		defecto.resumen = issue.getString("summary");
		defecto.descripcion = issue.getString("description");
		defecto.infoAdicional = issue.optString("additional_information", null);
		defecto.informador = usuario;
		JSONArray ficheros = issue.optJSONArray("files", new JSONArray());
		for (int i = 0; i < ficheros.length(); i++) {
			JSONObject f = ficheros.getJSONObject(i);
			defecto.adjuntos.put(f.getString("name"), Base64.getDecoder().decode(f.getString("content")));
		}
		defectos.add(defecto);
		responderJson(intercambio, 201, new JSONObject().put("issue", json(defecto)));
	}

	private JSONObject json(Defecto d) {
		JSONArray adjuntos = new JSONArray();
		for (Map.Entry<String, byte[]> a : d.adjuntos.entrySet()) {
			adjuntos.put(new JSONObject().put("filename", a.getKey()).put("size", a.getValue().length));
		}
		return new JSONObject().put("id", d.id).put("summary", d.resumen).put("description", d.descripcion)
				.put("additional_information", d.infoAdicional == null ? JSONObject.NULL : d.infoAdicional)
				.put("project", new JSONObject().put("name", d.proyecto))
				.put("category", new JSONObject().put("name", d.categoria))
				.put("reporter", new JSONObject().put("name", d.informador))
				.put("status", new JSONObject().put("name", d.estado).put("label", d.estado))
				.put("attachments", adjuntos);
	}
}
