/*
 * Each POST to the XML-RPC path goes to the library's stream server, whose handler mapping passes
 * the first parameter struct of every call, whatever the method name, to the synchronized
 * dispatcher. The dispatcher checks the devKey before it looks at the method, then reads the
 * seeded plans and appends to the executions list under the same lock that guards seeding and
 * reading back.
 */
package stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the TestLink server: its XML-RPC API (POST /lib/api/xmlrpc/v1/xmlrpc.php, served
 * with the org.apache.xmlrpc server library), only the calls TestLinkManager makes:
 * tl.getTestPlanByName, tl.reportTCResult and tl.uploadExecutionAttachment.
 * Test plans (project, name, build, test cases by external id) are seeded by the test; the
 * executions and their attachments it receives are kept in memory for reading back. As TestLink
 * does, errors (a wrong devKey included) are answered as a list of code/message structs.
 */
public class TestLinkStub extends ServidorStub {

	public static final String RUTA = "/lib/api/xmlrpc/v1/xmlrpc.php";

	/** Una ejecucion registrada con tl.reportTCResult */
	public static class Ejecucion {
		public int id;
		public int idTestPlan;
		public String externalId;
		public String build;
		public String estado; // p, f, b
		public String notas;
		public String bugId; // null si no se envio
		public final Map<String, byte[]> adjuntos = new LinkedHashMap<>();
	}

	private static class Plan {
		int id;
		String proyecto;
		String nombre;
		String build;
		List<String> casos;
	}

	private final String devKey;
	private final List<Plan> planes = new ArrayList<>();
	private final List<Ejecucion> ejecuciones = new ArrayList<>();
	private final XmlRpcStreamServer rpc = new XmlRpcStreamServer() {};

	public TestLinkStub(int puerto, String devKey) throws Exception {
		super(puerto);
		this.devKey = devKey;
		rpc.setHandlerMapping(metodo -> peticion -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> args = (Map<String, Object>) peticion.getParameter(0);
			return llamada(metodo, args);
		});
	}

	/** Semilla: test plan del proyecto con su build y los external ids de sus casos; devuelve su id */
	public synchronized int testPlan(String proyecto, String nombre, String build, String... externalIds) {
		Plan plan = new Plan();
		plan.id = 100 + planes.size() + 1;
		plan.proyecto = proyecto;
		plan.nombre = nombre;
		plan.build = build;
		plan.casos = List.of(externalIds);
		planes.add(plan);
		return plan.id;
	}

	/** Ejecuciones recibidas, en orden */
	public synchronized List<Ejecucion> ejecuciones() {
		return new ArrayList<>(ejecuciones);
	}

	@Override
	protected void atender(HttpExchange intercambio) throws Exception {
		if (!intercambio.getRequestMethod().equals("POST") || !intercambio.getRequestURI().getPath().equals(RUTA)) {
			responder(intercambio, 404, "Not Found");
			return;
		}
		XmlRpcHttpRequestConfigImpl config = new XmlRpcHttpRequestConfigImpl();
		config.setEncoding("UTF-8");
		intercambio.getResponseHeaders().set("Content-Type", "text/xml");
		rpc.execute(config, new ServerStreamConnection() {
			public InputStream newInputStream() {
				return intercambio.getRequestBody();
			}

			public OutputStream newOutputStream() throws java.io.IOException {
				intercambio.sendResponseHeaders(200, 0);
				return intercambio.getResponseBody();
			}

			public void close() {
				intercambio.close();
			}
		});
	}

	private synchronized Object llamada(String metodo, Map<String, Object> args) throws XmlRpcException {
		if (!devKey.equals(args.get("devKey"))) {
			return error(2000, "Can not authenticate client: invalid developer key");
		}
		switch (metodo) {
			case "tl.getTestPlanByName":
				for (Plan plan : planes) {
					if (plan.proyecto.equals(args.get("testprojectname")) && plan.nombre.equals(args.get("testplanname"))) {
						Map<String, Object> r = new HashMap<>();
						r.put("id", String.valueOf(plan.id)); // TestLink lo devuelve como texto (fila de BD)
						r.put("name", plan.nombre);
						r.put("active", "1");
						return new Object[] { r };
					}
				}
				return error(3033, "TestPlanName " + args.get("testplanname") + " does not exist in " + args.get("testprojectname"));
			case "tl.reportTCResult":
				Plan plan = null;
				for (Plan p : planes) {
					if (String.valueOf(p.id).equals(String.valueOf(args.get("testplanid")))) {
						plan = p;
					}
				}
				if (plan == null) {
					return error(3000, "The Test Plan ID (" + args.get("testplanid") + ") provided does not exist!");
				}
				if (!plan.build.equals(args.get("buildname"))) {
					return error(4040, "Build name " + args.get("buildname") + " does not exist for test plan " + plan.id);
				}
				// TestLink also accepts an internal testcaseid and a buildid in place of the
				// external id and the build name. This stub matches only testcaseexternalid and
				// buildname, and each plan here has a single build to compare against.
				if (!plan.casos.contains(args.get("testcaseexternalid"))) {
					return error(3030, "Test Case " + args.get("testcaseexternalid") + " is not associated with Test Plan " + plan.id);
				}
				if (!"p".equals(args.get("status")) && !"f".equals(args.get("status")) && !"b".equals(args.get("status"))) {
					return error(6000, "Invalid status code (" + args.get("status") + ") provided");
				}
				Ejecucion ejecucion = new Ejecucion();
				ejecucion.id = ejecuciones.size() + 1;
				ejecucion.idTestPlan = plan.id;
				ejecucion.externalId = (String) args.get("testcaseexternalid");
				ejecucion.build = plan.build;
				ejecucion.estado = (String) args.get("status");
				ejecucion.notas = (String) args.get("notes");
				ejecucion.bugId = args.get("bugid") == null ? null : String.valueOf(args.get("bugid"));
				ejecuciones.add(ejecucion);
				Map<String, Object> r = new HashMap<>();
				r.put("status", Boolean.TRUE);
				r.put("operation", "reportTCResult");
				r.put("overwrite", Boolean.FALSE);
				r.put("message", "Success!");
				r.put("id", ejecucion.id);
				return new Object[] { r };
			case "tl.uploadExecutionAttachment":
				for (Ejecucion e : ejecuciones) {
					if (String.valueOf(e.id).equals(String.valueOf(args.get("executionid")))) {
						byte[] contenido = Base64.getDecoder().decode((String) args.get("content"));
						e.adjuntos.put((String) args.get("filename"), contenido);
						Map<String, Object> a = new HashMap<>();
						a.put("fk_id", e.id);
						a.put("fk_table", "executions");
						a.put("title", args.get("title"));
						a.put("file_name", args.get("filename"));
						a.put("file_size", contenido.length);
						a.put("file_type", args.get("filetype"));
						return a;
					}
				}
				return error(6004, "Invalid Foreign Key ID (" + args.get("executionid") + ") for executions");
			default:
				throw new XmlRpcNoSuchHandlerException("No such handler: " + metodo);
		}
	}

	private static Object[] error(int codigo, String mensaje) {
		Map<String, Object> e = new HashMap<>();
		e.put("code", codigo);
		e.put("message", mensaje);
		return new Object[] { e };
	}
}
