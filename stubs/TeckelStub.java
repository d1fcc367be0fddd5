package stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the Teckel server (Control Front): the services EgeaCom calls in CF mode
 * (GET ENDPOINT?s=servicio&..., multipart POST ?s=uploadEvidencia), kept in memory and answered
 * from what it was sent and from the seed the test or the example gives it. A lookup with no data
 * answers an empty body (no row). msg arrives with its quotes doubled (%27%27, SQL style): stored
 * with the doubling undone. getTrazaLog answers "nivel - resultado - mensaje" lines joined by <br>,
 * URL-encoded because EgeaCom decodes it. updateEstadoDefectoBD (the defect is in a BUGSTATUS_OBSOLETO
 * state) marks it OBSOLETO and checkDefectoBD lists it no more.
 */
public class TeckelStub extends ServidorStub {

	public static final String ENDPOINT = "/egea";
	public static final String OBSOLETO = "OBSOLETO";

	private final Map<String, Map<String, String>> parametros = new HashMap<>();	// idConfiguracion -> clave -> valor
	private final Map<String, Map<String, String>> variables = new HashMap<>();	// idPlanif -> nombre -> valor
	private final Map<String, String> valores = new HashMap<>();					// clave compuesta con "|" -> valor
	private final List<String[]> cps = new ArrayList<>();							// script, externalId, nombreCP, idInterno
	private final List<Map<String, String>> trazas = new ArrayList<>(), datosGenerados = new ArrayList<>(), defectos = new ArrayList<>();
	private final Map<String, byte[]> evidencias = new LinkedHashMap<>();
	private final List<String> servicios = new ArrayList<>();
	private int ultimoDefecto = 0;

	public TeckelStub(int puerto) throws Exception {
		super(puerto);
	}

	public synchronized void parametro(String idConfiguracion, String clave, String valor) {
		parametros.computeIfAbsent(idConfiguracion, k -> new LinkedHashMap<>()).put(clave, valor);
	}

	public synchronized void planificacion(String idPlanificacion, String servicio, String valor) {
		valores.put(idPlanificacion + "|" + servicio, valor);
	}

	public synchronized void infoAdicionalBuild(String idPlanificacion, String campo, String valor) {
		valores.put(idPlanificacion + "|getValorInfoAdicionalBuild|" + campo, valor);
	}

	public synchronized void cp(String script, String externalId, String nombreCP, String idInterno) {
		cps.add(new String[] { script, externalId, nombreCP, idInterno });
	}

	/** Version y carpeta del gestor de CPs donde esta el CP (getSoportesPorNombre) */
	public synchronized void soportes(String script, String soporte1, String soporte2) {
		valores.put("getSoportesPorNombre|" + script, soporte1 + "_---_" + soporte2);
	}

	public synchronized void variableGlobal(String idPlanificacion, String nombre, String valor) {
		variables.computeIfAbsent(idPlanificacion, k -> new LinkedHashMap<>()).put(nombre, valor);
	}

	public synchronized List<String> trazas(String idPlanificacion, String script) {
		return trazas.stream().filter(t -> igual(idPlanificacion, t.get("idPlanif")) && igual(script, t.get("script")))
				.map(t -> t.get("msg")).collect(Collectors.toList());
	}

	public synchronized String resultado(String idPlanificacion, String script) {
		return valores.get(idPlanificacion + "|resultado|" + script);
	}

	public synchronized List<Map<String, String>> defectos() {
		return copia(defectos);
	}

	public synchronized void estadoDefecto(String idDefecto, String estado) {
		defectos.stream().filter(d -> idDefecto.equals(d.get("id"))).forEach(d -> d.put("estado", estado));
	}

	public synchronized Map<String, byte[]> evidencias() {
		return new LinkedHashMap<>(evidencias);
	}

	/** Datos generados recibidos: idPlanif, idPaq, script, extId, n, v */
	public synchronized List<Map<String, String>> datosGenerados() {
		return copia(datosGenerados);
	}

	/** Servicios recibidos (parametro s), en orden */
	public synchronized List<String> servicios() {
		return new ArrayList<>(servicios);
	}

	@Override
	protected synchronized void atender(HttpExchange intercambio) throws Exception {
		if (!ENDPOINT.equals(intercambio.getRequestURI().getPath())) {
			responder(intercambio, 404, "No existe " + intercambio.getRequestURI().getPath());
			return;
		}
		Map<String, String> p = parametros(intercambio);
		String s = p.getOrDefault("s", "");
		servicios.add(s);
		String idPlanif = p.getOrDefault("idPlanif", p.getOrDefault("idplanificacion", p.get("idPlanificacion")));
		String respuesta = "OK";
		switch (s) {
			case "bulk_getInfoConfiguracion":
				respuesta = parametros.getOrDefault(p.get("idconf"), Map.of()).entrySet().stream()
						.map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(":::"));
				break;
			case "getParametroConfig":
				respuesta = parametros.getOrDefault(p.get("idConf"), Map.of()).getOrDefault(p.get("propiedad"), "");
				break;
			case "getNombreTestProjectTestLink": case "getNombreTestPlanTestLink": case "getNombreBuildTestLink":
			case "getIdBuildTestLink": case "getNombreProyectoGestorBugs": case "getIdTestPlanPlanificacion":
			case "getNombreVersionZephyrByIdPlanificacion": case "getNombreFolderZephyrByIdPlanificacion": case "getVersionId":
				respuesta = valores.getOrDefault(idPlanif + "|" + s, "");
				break;
			case "getValorInfoAdicionalBuild":
				respuesta = valores.getOrDefault(idPlanif + "|" + s + "|" + p.get("nombrecampo"), "");
				break;
			case "getExternalIdTestLink":
				respuesta = campoCp(0, p.get("cp"), 1);
				break;
			case "getExternalIdByInternalId":
				respuesta = campoCp(3, p.get("idInterno"), 1);
				break;
			case "getNombreCP":
				respuesta = campoCp(1, p.get("id"), 2);
				break;
			case "getSoportesPorNombre":
				respuesta = valores.getOrDefault(s + "|" + p.get("cp"), "");
				break;
			case "getListaVariablesGlobalesPlanificacion":
				respuesta = String.join(";;", variables.getOrDefault(idPlanif, Map.of()).keySet());
				break;
			case "getValorVariableGlobal":
				respuesta = variables.getOrDefault(idPlanif, Map.of()).getOrDefault(p.get("nombreVar"), "");
				break;
			case "reportaTraza": case "reportaTrazaByIdInterno":
				Map<String, String> traza = new HashMap<>(p);
				traza.put("script", script(p));
				traza.put("msg", p.getOrDefault("msg", "").replace("''", "'"));
				trazas.add(traza);
				break;
			case "getTrazaLog": case "getCountTrazas":
				respuesta = log(s, idPlanif, "script", p.containsKey("cp") ? p.get("cp") : p.get("nombreCP"));
				break;
			case "getTrazaLogByIdInterno": case "getCountTrazasIdInterno":
				respuesta = log(s, idPlanif, "idInterno", p.get("idInterno"));
				break;
			case "reportaResultadoBD": case "reportaResultadoBDByIdInterno":
				valores.put(idPlanif + "|resultado|" + script(p), p.get("r"));
				break;
			case "isResultadoOKCPAncestro":
				respuesta = "OK".equals(resultado(idPlanif, p.get("script"))) ? "S" : "N";
				break;
			case "escribirDatoCompartido":
				valores.put(idPlanif + "|dato|" + p.get("n"), p.get("v"));
				break;
			case "obtenerDatoCompartido":
				respuesta = valores.getOrDefault(idPlanif + "|dato|" + p.get("n"), "");
				break;
			case "escribirDatoGenerado":
				datosGenerados.add(new LinkedHashMap<>(p));
				datosGenerados.get(datosGenerados.size() - 1).remove("s");
				break;
			case "reportaDefectoTeckel":
				respuesta = String.valueOf(++ultimoDefecto);
				guardarDefecto(respuesta, p);
				break;
			case "reportaDefectoBD":
				respuesta = p.get("idDef");
				guardarDefecto(respuesta, p);
				break;
			case "checkDefectoBD":
				respuesta = defectos.stream().filter(d -> igual(idPlanif, d.get("idPlanif")) && igual(p.get("gestor"), d.get("gestorBugs"))
						&& igual(p.get("nombreCP"), d.get("nombreCP")) && !OBSOLETO.equals(d.get("estado")))
						.map(d -> d.get("id")).collect(Collectors.joining(";"));
				break;
			case "getStatusIssueTeckel":
				respuesta = defectos.stream().filter(d -> igual(p.get("idDefecto"), d.get("id")) && "TECKEL".equals(d.get("gestorBugs")))
						.map(d -> d.get("estado")).findFirst().orElse("");
				break;
			case "updateEstadoDefectoBD":
				defectos.stream().filter(d -> igual(p.get("idDef"), d.get("id")) && igual(idPlanif, d.get("idPlanif"))
						&& igual(p.get("nombreCP"), d.get("nombreCP"))).forEach(d -> d.put("estado", OBSOLETO));
				break;
			case "uploadEvidencia":
				List<Parte> partes = partesMultipart(intercambio);
				partes.removeIf(pt -> !"imagenEvidencia".equals(pt.nombre));
				partes.forEach(pt -> evidencias.put(pt.fichero, pt.datos));
				if (partes.isEmpty()) {
					responder(intercambio, 400, "Falta la parte imagenEvidencia");
					return;
				}
				break;
			default:
				responder(intercambio, 400, "Servicio desconocido: " + s);
				return;
		}
		responder(intercambio, 200, respuesta == null ? "" : respuesta);
	}

	private static List<Map<String, String>> copia(List<Map<String, String>> lista) {
		return lista.stream().map(LinkedHashMap::new).collect(Collectors.toList());
	}

	private static boolean igual(String a, String b) {
		return a != null && a.equals(b);
	}

	/** Campo 'salida' del CP cuyo campo 'clave' vale valor, o "" */
	private String campoCp(int clave, String valor, int salida) {
		return cps.stream().filter(c -> igual(valor, c[clave])).map(c -> c[salida]).findFirst().orElse("");
	}

	/** Trazas de la planificacion con ese script o idInterno: unidas por <br> (nivel - resultado - mensaje) o su numero */
	private String log(String servicio, String idPlanif, String campo, String valor) {
		List<String> lineas = trazas.stream().filter(t -> igual(idPlanif, t.get("idPlanif")) && igual(valor, t.get(campo)))
				.map(t -> t.get("n") + " - " + t.get("r") + " - " + t.get("msg")).collect(Collectors.toList());
		// EgeaCom cambia <br> por saltos de linea y decodifica la respuesta: va codificada
		return servicio.startsWith("getCount") ? String.valueOf(lineas.size())
				: URLEncoder.encode(String.join("<br>", lineas), StandardCharsets.UTF_8).replace("%3Cbr%3E", "<br>");
	}

	/** Alta del defecto, o actualizacion si ese gestor ya tiene ese id (el estado se conserva) */
	private void guardarDefecto(String id, Map<String, String> p) {
		Map<String, String> defecto = defectos.stream().filter(d -> id.equals(d.get("id")) && igual(p.get("gestorBugs"), d.get("gestorBugs")))
				.findFirst().orElse(null);
		String estado = defecto == null ? p.get("estado") : defecto.get("estado");
		if (defecto == null) {
			defectos.add(defecto = new LinkedHashMap<>());
		}
		defecto.putAll(p);
		defecto.keySet().removeAll(List.of("s", "idDef"));
		defecto.put("id", id);
		defecto.put("titulo", defecto.remove("tituloCP"));
		defecto.put("estado", estado);
	}

	/** Script del CP: el enviado o el del idInterno sembrado (si no lo hay, el propio idInterno) */
	private String script(Map<String, String> p) {
		String script = campoCp(3, p.get("idInterno"), 0);
		return p.containsKey("cp") ? p.get("cp") : script.isEmpty() ? p.get("idInterno") : script;
	}
}
