package tools.testlink;

import com.EgeaCom;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import tools.Evidencias;

/**
 * Cliente de la API XML-RPC de TestLink (url + /lib/api/xmlrpc/v1/xmlrpc.php), autenticado con la
 * clave de desarrollador (devKey) del usuario: test plan por nombre, resultado de ejecucion de un
 * caso de prueba en una build (tl.reportTCResult) y evidencias adjuntas a esa ejecucion
 * (tl.uploadExecutionAttachment).
 */
public class TestLinkManager {

	private static final String RUTA_API = "/lib/api/xmlrpc/v1/xmlrpc.php";

	private final EgeaCom egea;
	private final String apiKey;
	private final String proyecto;
	private final String testPlan;
	private final String build;
	private final XmlRpcClient cliente = new XmlRpcClient();
	private Integer idTestPlan; // id del test plan, una vez consultado

	public TestLinkManager(EgeaCom egea, String url, String apiKey, String proyecto, String testPlan, String build) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => url=" + url + " - proyecto=" + proyecto + " - testPlan=" + testPlan + " - build=" + build);
		this.egea = egea;
		this.apiKey = apiKey;
		this.proyecto = proyecto;
		this.testPlan = testPlan;
		this.build = build;
		String urlApi = (url.endsWith("/") ? url.substring(0, url.length() - 1) : url) + RUTA_API;
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(new URL(urlApi));
		config.setEncoding("UTF-8");
		cliente.setConfig(config);
	}

	/**
	 * Id que da TestLink al test plan de nombre testPlan en el proyecto
	 */
	public int getTlTestPlanId() throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		if (idTestPlan == null) {
			egea.getVerbose().reportMsg(thisMethod + " => buscando el test plan '" + testPlan + "' del proyecto '" + proyecto + "'...");
			Map<String, Object> args = argumentos();
			args.put("testprojectname", proyecto);
			args.put("testplanname", testPlan);
			Map<?, ?> plan = primero(llamar("tl.getTestPlanByName", args));
			idTestPlan = Integer.valueOf(String.valueOf(plan.get("id")));
		}
		egea.getVerbose().reportMsg(thisMethod + " => idTestPlan=" + idTestPlan);
		return idTestPlan;
	}

	/**
	 * Registra la ejecucion del caso de prueba en la build: pasado (OK) o fallado (KO), con las trazas
	 * como notas y el defecto asociado si lo hay; despues adjunta a la ejecucion las evidencias PNG
	 * @param testCaseId external id del caso de prueba (PREFIJO-n)
	 */
	public void reportaResultado(String testCaseId, String trazas, String resultado, String rutaEvidencias, String bugId) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => testCaseId=" + testCaseId + " - resultado=" + resultado + " - rutaEvidencias=" + rutaEvidencias + " - bugId=" + bugId);

		Map<String, Object> args = argumentos();
		args.put("testplanid", getTlTestPlanId());
		args.put("testcaseexternalid", testCaseId);
		args.put("buildname", build);
		args.put("status", resultado.equalsIgnoreCase("OK") ? "p" : "f");
		args.put("notes", trazas == null ? "" : trazas);
		if (bugId != null && !bugId.isEmpty()) {
			args.put("bugid", bugId);
		}
		egea.getVerbose().reportMsg(thisMethod + " => registrando la ejecucion en la build '" + build + "'...");
		Map<?, ?> respuesta = primero(llamar("tl.reportTCResult", args));
		Object idEjecucion = respuesta.get("id");
		egea.getVerbose().reportMsg(thisMethod + " => ejecucion registrada. idEjecucion=" + idEjecucion);

		for (File evidencia : Evidencias.listar(rutaEvidencias)) {
			egea.getVerbose().reportMsg(thisMethod + " => adjuntando evidencia " + evidencia.getName() + " a la ejecucion " + idEjecucion + "...");
			Map<String, Object> adjunto = argumentos();
			adjunto.put("executionid", Integer.valueOf(String.valueOf(idEjecucion)));
			adjunto.put("filename", evidencia.getName());
			adjunto.put("filetype", "image/png");
			adjunto.put("title", evidencia.getName());
			adjunto.put("description", "Evidencia del caso de prueba " + testCaseId);
			adjunto.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(evidencia.toPath())));
			comprobarError(llamar("tl.uploadExecutionAttachment", adjunto));
		}
		egea.getVerbose().reportMsg(thisMethod + " => resultado reportado");
	}

	private Map<String, Object> argumentos() {
		Map<String, Object> args = new HashMap<>();
		args.put("devKey", apiKey);
		return args;
	}

	private Object llamar(String metodo, Map<String, Object> args) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => " + metodo);
		return cliente.execute(metodo, new Object[] { args });
	}

	// TestLink contesta los errores (devKey no valida, test plan inexistente...) con estructuras code/message
	private static Object comprobarError(Object respuesta) throws Exception {
		Object primero = respuesta instanceof Object[] && ((Object[]) respuesta).length > 0 ? ((Object[]) respuesta)[0] : respuesta;
		if (primero instanceof Map && ((Map<?, ?>) primero).containsKey("code")) {
			Map<?, ?> error = (Map<?, ?>) primero;
			throw new Exception("TestLink: error " + error.get("code") + " - " + error.get("message"));
		}
		return primero;
	}

	private static Map<?, ?> primero(Object respuesta) throws Exception {
		Object primero = comprobarError(respuesta);
		if (!(primero instanceof Map)) {
			throw new Exception("TestLink: respuesta inesperada " + respuesta);
		}
		return (Map<?, ?>) primero;
	}
}
