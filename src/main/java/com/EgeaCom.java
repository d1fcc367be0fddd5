/*
 * Gives test scripts one object for reading configuration, execution context, test data and global
 * variables, and for reporting traces, results, BDD steps and screenshots. Most of its working
 * methods first rebuild contexto from the configured root path and context file, then branch on
 * modo. In CF they call an HTTP endpoint built from the configured server, port and endpoint path
 * plus an s= service name. In SF they read Configuracion getters, local log files or a
 * spreadsheet. Reporting methods also branch on the context's execution mode, N or G.
 * leerConfiguracion must run first, after any setModo, because it sets verbose and the gestor
 * names the SF switches use.
 */
package com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.openqa.selenium.WebDriver;

import util.datos.Datos;
import util.http.HTTP;
import util.report.InfoProvider;
import util.report.Report;
import util.report.Verbose;
import util.screenshots.ScreenShots;
import util.xls.XLSManager;

/**
 * The fields below are shared by every call, and contexto is replaced by most methods, so a value
 * passed to setContexto lasts only until the next method that rebuilds the context.
 */
public class EgeaCom implements IEgeaCom {
	
	/**
	 * Client used for every CF request; each request is a GET, and the string it returns is used
	 * directly as the method's result or post-processed first.
	 */
	private HTTP http            = new HTTP();
	/**
	 * Starts as a Contexto built from two empty strings; most methods discard it and build a fresh
	 * one from configuracion before reading anything.
	 */
	private Contexto contexto    = new Contexto("","");
	/**
	 * Filled by leerConfiguracion; getExternalIdCP reads the same file into it again before use.
	 */
	private Configuracion configuracion = new Configuracion();
	/**
	 * Shared Datos instance that the shared-data and generated-data methods re-initialize on every
	 * call; getDatoPrueba builds its own local instance instead.
	 */
	private Datos datos          = new Datos();
	/**
	 * Null unless supplied through the constructor or setDriver; capturarEvidencia does nothing
	 * while it is null.
	 */
	private WebDriver driver;
	
	/**
	 * Copied from configuracion by leerConfiguracion and used as the switch key in SF mode. A null
	 * value makes those String switches throw NullPointerException, and a value with no matching
	 * case leaves the result as the empty string.
	 */
	private String gestorCPs;
	private String gestorBugs;
	
	/**
	 * These four values are only stored and returned here; no other method of this class reads
	 * them.
	 */
	private String autoReportResultadoCPs;
	private String autoReportResultadoBugs;
	
	private String scriptsYaReportanResultadosCPs;
	private String scriptsYaReportanResultadosBugs;
	
	/**
	 * Path of the configuration file, kept so that getDatoPrueba, the Datos-based methods and
	 * getExternalIdCP can read it again later.
	 */
	private String ficheroConf;
	private String ficheroScripts;
	
	/**
	 * Null until leerConfiguracion or setVerbose runs. Nearly every method logs through it before
	 * doing anything else, so calling them earlier throws NullPointerException.
	 */
	private Verbose verbose;
	
	
	/**
	 * Only the exact values CF and SF are tested, and methods treat any other value differently:
	 * getPropiedad returns an empty string, while getNombreProyectoCP takes its SF branch.
	 */
	private String modo = "CF"; // CF si se ejecuta con Control Front, 
	                            // SF si se ejecuta sin Control Front
	
	public EgeaCom(){}

	/**
	 * Keeps the driver so that capturarEvidencia can take screenshots; the no-argument constructor
	 * leaves it null.
	 */
	public EgeaCom(WebDriver driver){
		this.driver = driver;
		
	}
	
	@Override
	public HTTP getHttp() {
		return http;
	}

	@Override
	public void setHttp(HTTP http) {
		this.http = http;
	}

	@Override
	public Contexto getContexto() {
		return contexto;
	}

	@Override
	public void setContexto(Contexto contexto) {
		this.contexto = contexto;
	}

	@Override
	public Configuracion getConfiguracion() {
		return configuracion;
	}

	@Override
	public void setConfiguracion(Configuracion configuracion) {
		this.configuracion = configuracion;
	}
	
	
	public String getFicheroConfiguracion() {		
		return ficheroConf;
	}
	
	
	/**
	 * Only stores the path; unlike leerConfiguracion it reads nothing, so configuracion, the
	 * gestor fields and verbose stay as they were.
	 */
	public void setFicheroConfiguracion(String fichero) {
		this.ficheroConf = fichero;
	}
	
	
	public Datos getDatos() {
		return datos;
	}

	public void setDatos(Datos datos) {
		this.datos = datos;
	}
	
	@Override
	public String getGestorCPs() {
		return gestorCPs;
	}

	@Override
	public void setGestorCPs(String gestorCPs) {
		this.gestorCPs = gestorCPs;
	}

	@Override
	public String getGestorBugs() {
		return gestorBugs;
	}

	@Override
	public void setGestorBugs(String gestorBugs) {
		this.gestorBugs = gestorBugs;
	}
	

	@Override
	public String getModo() {
		return modo;
	}

	@Override
	public void setModo(String modo) {
		this.modo = modo;
	}
	

	@Override
	public String getAutoReportResultadoCPs() {
		return autoReportResultadoCPs;
	}

	@Override
	public void setAutoReportResultadoCPs(String autoReportResultadoCPs) {
		this.autoReportResultadoCPs = autoReportResultadoCPs;
	}

	
	@Override
	public String getAutoReportResultadoBugs() {
		return autoReportResultadoBugs;
	}

	@Override
	public void setAutoReportResultadoBugs(String autoReportResultadoBugs) {
		this.autoReportResultadoBugs = autoReportResultadoBugs;
	}


	@Override
	public String getScriptsYaReportanResultadosCPs() {
		return scriptsYaReportanResultadosCPs;
	}


	@Override
	public void setScriptsYaReportanResultadosCPs(
			String scriptsYaReportanResultadosCPs) {
		this.scriptsYaReportanResultadosCPs = scriptsYaReportanResultadosCPs;
	}


	@Override
	public String getScriptsYaReportanResultadosBugs() {
		return scriptsYaReportanResultadosBugs;
	}


	@Override
	public void setScriptsYaReportanResultadosBugs(
			String scriptsYaReportanResultadosBugs) {
		this.scriptsYaReportanResultadosBugs = scriptsYaReportanResultadosBugs;
	}


	public WebDriver getDriver() {
		return driver;
	}


	public void setDriver(WebDriver driver) {
		this.driver = driver;
	}
	
	
	
	public String getFicheroScripts() {
		return ficheroScripts;
	}


	public void setFicheroScripts(String ficheroScripts) {
		this.ficheroScripts = ficheroScripts;
	}

	
	
	public Verbose getVerbose() {
		return verbose;
	}


	public void setVerbose(Verbose verbose) {
		// Lets a caller supply the logger without running leerConfiguracion, which otherwise is
		// the only place verbose gets set.
		this.verbose = verbose;
	}


	/**
	 * Loads the configuration file and derives this instance's working state from it; every other
	 * non-trivial method relies on this having run.
	 */
	@Override
	public void leerConfiguracion(String ficheroConf) throws Exception {
		
		try {
			
			this.ficheroConf = ficheroConf;
			
			// The base configuration is read first. The CF part is read only when modo is already
			// CF at this point, so changing modo afterwards does not undo or add that step.
			configuracion.leerConfiguracion(ficheroConf);
			
			if (modo.equals("CF")) {
				configuracion.leerConfiguracionCF();					
			} 
			
			// These are copied once here. A later re-read of configuracion, such as the one in
			// getExternalIdCP, does not refresh them.
			gestorCPs = configuracion.getGestorCPs();
			gestorBugs = configuracion.getGestorBugs();
			ficheroScripts = configuracion.getFicheroScripts();			
			
			// Logging is switched on only for the exact value S. Null, lowercase s or any other
			// value selects the silent logger.
			if (configuracion.getVerboseLibs() == null){
				verbose = new Verbose.VerboseOFF();
			} else if (configuracion.getVerboseLibs().equals("S")) {
				verbose = new Verbose.VerboseON();
			} else {
				verbose = new Verbose.VerboseOFF();
			}
			

		} catch (Exception e) {
			// The exception is printed and rethrown, so the caller still sees it. Fields assigned
			// before the failing step, such as ficheroConf, keep their new values.
			e.printStackTrace();
			throw e;
		}
		
	}

	

	/**
	 * Returns one configuration property, fetched from the server in CF mode and looked up in
	 * configuracion in SF mode.
	 */
	@Override
	public String getPropiedad(String propiedad, String idConfiguracion) throws Exception {
		
		// Builds a log prefix from the class name and the running method's name, taken from the
		// first frame of a new Throwable's stack trace; the same pattern opens most methods below.
		String thisMethod = this.getClass().getName() + "." + new Throwable()
				.getStackTrace()[0].getMethodName();
		verbose.reportMsg(thisMethod + " => propiedad=" + propiedad + " - idConfiguracion=" + idConfiguracion);
		
		String resultado = "";
		// Encoded before the try and used only in the CF query string. SF looks up the raw name,
		// and idConfiguracion is appended without encoding.
		String prop = URLEncoder.encode(propiedad, "UTF-8");
		
		try {
			
			if (modo.equals("CF")) { // ejecución modo Control Front			
				resultado = http.get("http://" + configuracion.getServidor() + ":" 
						+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea()
						+ "?s=getParametroConfig&propiedad=" + prop + "&idConf="+idConfiguracion);
			} else if (modo.equals("SF")) { // ejecución sin control front
				
				resultado = configuracion.getPropiedadParametro(propiedad);
			}
			verbose.reportMsg(thisMethod + " => valor propiedad = " + resultado);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// Stays empty when modo is neither CF nor SF.
		return resultado;
	}


		
	/**
	 * Resolves the project name in the test-case manager. CF asks the server using the planning id
	 * from the context file; any modo other than CF reads the Configuracion getter that matches
	 * gestorCPs.
	 */
	public String getNombreProyectoCP() throws Exception{		
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();

		verbose.reportMsg(thisMethod + " => leyendo contexto...");
		
		// Rebuilt and re-read on every call, so the current content of the context file is used.
		// This method has no catch, so a read failure propagates to the caller.
		contexto = new Contexto(configuracion.getRutaRaiz(), 
				configuracion.getFicheroContexto());
		contexto.readContextoEjecucion();
			
		String resultado = "";
		String idPlanificacion ;		
		
		if (modo.equals("CF")) {
			
			verbose.reportMsg(thisMethod + " => modo CF, recuperando idPlanificacion...");
			
			idPlanificacion = contexto.getIdPlanificacion();
			
			verbose.reportMsg(thisMethod + " => idPlanificacion=" + idPlanificacion);
			
			// idPlanificacion is appended to the query exactly as it was read from the context,
			// without encoding.
			resultado = http.get("http://" + configuracion.getServidor() + ":" 
					+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea()
					+ "?s=getNombreTestProjectTestLink&idPlanif="+ idPlanificacion);
			
			verbose.reportMsg(thisMethod + " => nombre proyecto gestor cps = " + resultado);
		} else {
			
			verbose.reportMsg(thisMethod + " => modo SF, consultando propiedades desde config.txt");
			
			// Each case maps the same meaning to a different Configuracion getter, so supporting a
			// further manager means adding a case here and in each of the other gestorCPs switches
			// below.
			switch (gestorCPs) {
				case "AZURE DEVOPS" : 
					resultado = configuracion.getAzProyectoCP();	
					verbose.reportMsg(thisMethod + " => Gestor Azure DevOps, nombre proyecto gestor cps = " + resultado);
					break;
				case "TESTLINK" :
					resultado = configuracion.getTlProyecto();
					verbose.reportMsg(thisMethod + " => Gestor TestLink, nombre proyecto gestor cps = " + resultado);
					break;
				case "ALM" :
					resultado = configuracion.getAlmProyectoCP();
					verbose.reportMsg(thisMethod + " => Gestor ALM, nombre proyecto gestor cps = " + resultado);
					break;
				case "ALM / OCTANE":
					resultado = configuracion.getOctAppModuleName();
					verbose.reportMsg(thisMethod + " => Gestor Alm Octane, nombre proyecto gestor cps = " + resultado);
					break;
				case "ZEPHYR":
					resultado = configuracion.getZpProyecto();
					verbose.reportMsg(thisMethod + " => Gestor Zephyr, nombre proyecto gestor cps = " + resultado);
					break;
				case "XRAY - CLOUD":
					resultado = configuracion.getXrayCloudProject();
					verbose.reportMsg(thisMethod + " => Gestor Xray Cloud, nombre proyecto gestor cps = " + resultado);
					break;
				case "XRAY - SERVER":
					resultado = configuracion.getXrayServerProject();
					verbose.reportMsg(thisMethod + " => Gestor Xray Server, nombre proyecto gestor cps = " + resultado);
					break;
			}			
		}
		return resultado;		
	}
	

	/**
	 * Same flow as getNombreProyectoCP but for the plan name. In SF the getter depends on the
	 * manager, and for some managers it reads a set, suite or cycle name rather than a plan.
	 */
	public String getNombreTestPlanCP() throws Exception{
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => leyendo contexto...");
		
		contexto = new Contexto(configuracion.getRutaRaiz(),
				configuracion.getFicheroContexto());
		contexto.readContextoEjecucion();
		
		String resultado = "";
		String idPlanificacion;
		
		if (modo.equals("CF")) {
			
			verbose.reportMsg(thisMethod + " => modo CF. recuperando idPlanificacion...");
			
			idPlanificacion = contexto.getIdPlanificacion();
			
			verbose.reportMsg(thisMethod + " => idPlanificacion=" + idPlanificacion);
			
			// Only the service name differs from the project request; the planning id is again
			// sent unencoded.
			resultado = http.get("http://" + configuracion.getServidor() + ":" 
					+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea()
					+ "?s=getNombreTestPlanTestLink&idPlanif=" + idPlanificacion);
			
			verbose.reportMsg(thisMethod + " => nombre testplan = " + resultado);
		} else {
			// Implementación para modo sin CF
			
			verbose.reportMsg(thisMethod + " => modo SF, consultando propiedades desde fichero configuracion");
			
			switch (gestorCPs) {
				case "AZURE DEVOPS" : 
					resultado = configuracion.getAzTestPlan();
					verbose.reportMsg(thisMethod + " => Gestor Azure DevOps, nombre testplan = " + resultado);
					break;
				case "TESTLINK":
					resultado = configuracion.getTlTestPlan();
					verbose.reportMsg(thisMethod + " => Gestor TestLink, nombre testplan = " + resultado);
					break;
				case "ALM" :
					resultado = configuracion.getAlmTestSet();
					verbose.reportMsg(thisMethod + " => Gestor ALM, nombre testplan = " + resultado);
					break;
				case "ALM / OCTANE":
					resultado = configuracion.getOctTestSuiteName();
					verbose.reportMsg(thisMethod + " => Gestor Alm Octane, nombre testplan = " + resultado);
					break;
				case "ZEPHYR":
					resultado = configuracion.getZpCiclo();
					verbose.reportMsg(thisMethod + " => Gestor Zephyr, nombre testplan = " + resultado);
					break;
				case "XRAY - CLOUD":
					resultado = configuracion.getXrayCloudTestPlan();
					verbose.reportMsg(thisMethod + " => Gestor Xray Cloud, nombre testplan = " + resultado);
					break;
				case "XRAY - SERVER":
					resultado = configuracion.getXrayServerTestPlan();
					verbose.reportMsg(thisMethod + " => Gestor Xray Server, nombre testplan = " + resultado);
					break;
			}			
			
		}
		
		return resultado;		
	}
	
	/**
	 * Returns the build or run name. In SF several managers return null rather than an empty
	 * string, so callers must handle both values.
	 */
	public String getNombreBuildCP() throws Exception{
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();	
		verbose.reportMsg(thisMethod + " => leyendo contexto...");
		
		contexto = new Contexto(configuracion.getRutaRaiz(),
				configuracion.getFicheroContexto());
		
		contexto.readContextoEjecucion();
		
		String resultado = "";
		String idPlanificacion;
		
		if (modo.equals("CF")) {
			
			verbose.reportMsg(thisMethod + " => modo CF, leyendo contexto para obtener idPlanificacion...");
			
			idPlanificacion = contexto.getIdPlanificacion();
			
			verbose.reportMsg(thisMethod + " => idPlanificacion=" + idPlanificacion);
			
			resultado = http.get("http://" + configuracion.getServidor() + ":" 
					+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea()
					+ "?s=getNombreBuildTestLink&idPlanif=" + idPlanificacion);
			
			verbose.reportMsg(thisMethod + " => build = " + resultado);
		} else {
			// Implementación para modo sin CF			
			
			verbose.reportMsg(thisMethod + " => modo SF, consultando propiedades desde config.txt");
			
			// This switch has one case more than the project and plan switches, and several of its
			// cases return null on purpose, as their log lines mark with N/A.
			switch (gestorCPs) {
				case "AZURE DEVOPS" : 
					resultado = configuracion.getAzRun();
					verbose.reportMsg(thisMethod + " => Gestor Azure DevOps, run = " + resultado + " => N/A");
					break;
				case "TECKEL":
					resultado = null;
					verbose.reportMsg(thisMethod + " => Gestor Teckel, build = " + resultado + " => N/A");
					break;
				case "TESTLINK":
					resultado = configuracion.getTlBuild();
					verbose.reportMsg(thisMethod + " => Gestor TestLink, build = " + resultado);
					break;
				case "ALM" :
					resultado = null;
					verbose.reportMsg(thisMethod + " => Gestor ALM, build = " + resultado + " => N/A");
					break;
				case "ALM / OCTANE":
					resultado = configuracion.getOctSuiteRunName();
					verbose.reportMsg(thisMethod + " => Gestor ALm Octane, build = " + resultado + " => N/A");
					break;
				case "ZEPHYR":
					resultado = null;
					verbose.reportMsg(thisMethod + " => Gestor Zephyr, build = " + resultado + " => N/A");
					break;
				case "XRAY - CLOUD":
					resultado = configuracion.getXrayCloudTestExecuction();
					verbose.reportMsg(thisMethod + " => Gestor Xray Cloud, build = " + resultado + " => N/A");
					break;
				case "XRAY - SERVER": 
					resultado = configuracion.getXrayServerTestExecuction();
					verbose.reportMsg(thisMethod + " => Gestor Xray Server, build = " + resultado + " => N/A");
					break;
			}	
		}
		
		return resultado;		
	}
	
	
	/**
	 * Returns a build or run identifier. In SF only two cases yield a value, one of them reading
	 * the same getter that getNombreBuildCP uses; every other listed case returns null and
	 * unlisted values return the empty string.
	 */
	public String getIdBuildCP() throws Exception{
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();	
		verbose.reportMsg(thisMethod + " => leyendo contexto...");
		contexto = new Contexto(configuracion.getRutaRaiz(),
				configuracion.getFicheroContexto());
		
		contexto.readContextoEjecucion();
		
		String resultado = "";
		String idPlanificacion;
		
		if (modo.equals("CF")) {
			
			verbose.reportMsg(thisMethod + " => modo CF, leyendo contexto para obtener idPlanificacion...");
			
			idPlanificacion = contexto.getIdPlanificacion();
			
			verbose.reportMsg(thisMethod + " => idPlanificacion=" + idPlanificacion);
			
			resultado = http.get("http://" + configuracion.getServidor() + ":" 
					+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea()
					+ "?s=getIdBuildTestLink&idPlanif=" + idPlanificacion);
			
			verbose.reportMsg(thisMethod + " => build = " + resultado);
		} else {
			// Implementación para modo sin CF			
			
			verbose.reportMsg(thisMethod + " => modo SF, consultando propiedades desde config.txt");
			
			switch (gestorCPs) {
				case "AZURE DEVOPS" : 
					resultado = configuracion.getAzIdRun();
					verbose.reportMsg(thisMethod + " => Gestor Azure DevOps, Id run = " + resultado);
					break;
				case "TECKEL":
					resultado = null;
					verbose.reportMsg(thisMethod + " => Gestor Teckel, Id build = " + resultado + " => N/A");
					break;
				case "TESTLINK":
					resultado = configuracion.getTlBuild();
					verbose.reportMsg(thisMethod + " => Gestor TestLink, Id build = " + resultado);
					break;
				case "ALM" :
					resultado = null;
					verbose.reportMsg(thisMethod + " => Gestor ALM, Id build = " + resultado + " => N/A");
					break;
				case "ALM / OCTANE":
					resultado = null;
					verbose.reportMsg(thisMethod + " => Gestor Alm Octane, Id build = " + resultado);
					break;
				case "ZEPHYR":
					resultado = null;
					verbose.reportMsg(thisMethod + " => Gestor Zephyr, Id build = " + resultado + " => N/A");
					break;
				case "XRAY - CLOUD":
					resultado = null;
					verbose.reportMsg(thisMethod + " => Gestor Xray Cloud, Id build = " + resultado);
					break;
				case "XRAY - SERVER": 
					resultado = null;
					verbose.reportMsg(thisMethod + " => Gestor Xray Server, Id build = " + resultado);			
					break;
			}	
		}
		return resultado;		
	}
	

	
	/**
	 * Mirrors getNombreProyectoCP for the defect manager. The CF request uses its own service
	 * name, and the SF branch switches on gestorBugs, whose case set differs from the test-case
	 * managers.
	 */
	public String getNombreProyectoBug() throws Exception{
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => leyendo contexto...");
		contexto = new Contexto(configuracion.getRutaRaiz(),
				configuracion.getFicheroContexto());
		
		contexto.readContextoEjecucion();
			
		String resultado = "";
	
		String idPlanificacion;
		
		if (modo.equals("CF")) {
			
			verbose.reportMsg(thisMethod + " => modo CF, leyendo contexto para obtener idPlanificacion...");
			idPlanificacion = contexto.getIdPlanificacion();
			
			verbose.reportMsg(thisMethod + " => idPlanificacion=" + idPlanificacion);
			
			resultado = http.get("http://" + configuracion.getServidor() + ":" 
					+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea()
					+ "?s=getNombreProyectoGestorBugs&idPlanif=" + idPlanificacion);
			
			verbose.reportMsg(thisMethod + " => nombre proyecto gestor defectos = " + resultado);
		} else {
			// Implementación para modo sin CF	
			
			verbose.reportMsg(thisMethod + " => modo SF, consultando propiedades desde config.txt");
			
			// Null gestorBugs throws NullPointerException here, and a value with no case leaves
			// the empty string.
			switch (gestorBugs) {
				case "AZURE DEVOPS" :
					resultado = configuracion.getAzProyectoBug();
					verbose.reportMsg(thisMethod + " => Gestor Azure DevOps, proyecto = " + resultado);
					break;
				case "JIRA" :
					resultado = configuracion.getJrProyecto();
					verbose.reportMsg(thisMethod + " => Gestor Jira, proyecto = " + resultado);
					break;
				case "JIRA - CLOUD":
					resultado = configuracion.getJrCloudProyecto();
					verbose.reportMsg(thisMethod + " => Gestor Jira Cloud, proyecto = " + resultado);
					break;
				case "MANTIS" : 
					resultado = configuracion.getMtProyecto();
					verbose.reportMsg(thisMethod + " => Gestor Mantis, proyecto = " + resultado);
					break;
				case "ALM" : 
					resultado = configuracion.getAlmProyectoBug();
					verbose.reportMsg(thisMethod + " => Gestor ALM, proyecto = " + resultado);
					break;
				case "ALM / OCTANE":
					resultado = configuracion.getOctDefectoAppModuleName();
					verbose.reportMsg(thisMethod + " => Gestor Alm Octane, proyecto = " + resultado);
					break;
			}
			
		}
		return resultado;		
	}
	
	

	/**
	 * Reports one trace line and its screenshot for a test case known only by script name. Only
	 * execution mode N reports; mode G just logs, and any other value does nothing.
	 */
	@Override
	public void reportaTraza(String nombreScript, String nivel, String resultado,
			String mensaje, String rutaCaptura)	throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => CP sin idInterno");
		// Only the first 25 characters of mensaje are logged, so a 40-character message shows
		// characters 0 to 24. A null mensaje throws here, before the try.
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - nivel=" + nivel + " - resultado=" +
							resultado + " - mensaje(acortado)=" + mensaje.substring(0, mensaje.length()>25?25:mensaje.length())
							+ "... - rutaCaptura=" + rutaCaptura );
		
		try {
			verbose.reportMsg(thisMethod + " => leyendo contexto...");
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();
				
						
			// The context's execution mode is checked before modo, so a G run skips both the trace
			// and the capture whether it runs in CF or SF.
			if (contexto.getModoEjecucion().equals("N")) {
			
				if (modo.equals("CF")){
					
					verbose.reportMsg(thisMethod + " => modo CF, ejecucion normal N");					
					// The trace is sent before the capture is taken, so a failing trace report
					// also prevents the screenshot.
					Report.doReportaTrazaCF(this, nombreScript, nivel, resultado, mensaje);
				
					ScreenShots.doCapturaCF(this, nombreScript, rutaCaptura);				
					
				} else {
					
					verbose.reportMsg(thisMethod + " => modo SF, ejecucion normal N");					
					Report.doReportaTrazaSF(this, nombreScript, nivel, resultado, mensaje);
					
					ScreenShots.doCapturaSF(this, nombreScript, rutaCaptura);	
				}
			} else if (contexto.getModoEjecucion().equals("G")) {
				// Modo ejecución G -> en la generación de datos
				// no se reporta la traza ni se captura
				verbose.reportMsg(thisMethod + " => modo ejecución generacion de datos G, no se reporta traza");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}


	/**
	 * Variant for test cases that carry an internal id. idInterno is passed to the CF trace
	 * reporter, while the SF branch makes the same two calls as the overload without it.
	 */
	public void reportaTraza(String nombreScript, String idInterno, String nivel, String resultado,
			String mensaje, String rutaCaptura) throws Exception {

		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => CP con idInterno");
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idInterno=" + idInterno + " - nivel=" + nivel + " - resultado=" +
				resultado + " - mensaje(acortado)=" + mensaje.substring(0, mensaje.length()>25?25:mensaje.length())
				+ "... - rutaCaptura=" + rutaCaptura );
		
		try {
			
			verbose.reportMsg(thisMethod + " => leyendo contexto...");
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();
				
			if (contexto.getModoEjecucion().equals("N")) {
			
				if (modo.equals("CF")){
					
					verbose.reportMsg(thisMethod + " => modo CF, ejecucion normal N");					
					Report.doReportaTrazaCF(this, nombreScript, idInterno, nivel, resultado, mensaje);
				
					ScreenShots.doCapturaCF(this, nombreScript, rutaCaptura);				
					
				} else {
					
					verbose.reportMsg(thisMethod + " => modo SF, ejecucion normal N");						
					Report.doReportaTrazaSF(this, nombreScript, nivel, resultado, mensaje);
					
					ScreenShots.doCapturaSF(this, nombreScript, rutaCaptura);	
				}
			} else if (contexto.getModoEjecucion().equals("G")) {
				// Modo ejecución G -> en la generación de datos
				// no se reporta la traza ni se captura
				verbose.reportMsg(thisMethod + " => modo ejecución generacion de datos G, no se reporta traza");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}
	

	/**
	 * Permite capturar pantalla actual de la aplicación web
	 * @param nombreScript
	 * @param nombreCaptura
	 * @throws Exception
	 */
	@Override
	public void capturarEvidencia(String nombreScript, String nombreCaptura) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - nombreCaptura=" + nombreCaptura);
				
		try {			
			// The context is refreshed even when no driver is set, so an unreadable context file
			// fails here before the driver check.
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();
			
						
			if (driver != null) { // la captura solo se hace si hay un driver definido
				verbose.reportMsg(thisMethod + " => capturando evidencia...");
				// The helper receives this instance, so it gets the driver, the configuration and
				// the freshly read context through the getters.
				ScreenShots.capturarEvidencia(this, nombreScript, nombreCaptura);				
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}
	
	/**
	 * Delegates to the four-argument overload with null extra data, which is passed on unchanged
	 * to the tools reporter.
	 */
	@Override
	public void reportaResultado(String nombreScript, String trazas, String resultado) throws Exception{
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
				
		
		verbose.reportMsg(thisMethod + " => datos adicionales no informados. (hashmap) null");		
		reportaResultado(nombreScript, trazas, resultado, null);	
	}
	
	
	/**
	 * Reports a test case's final result. In mode N, CF first writes the result through the
	 * database reporter, and then both modes report to the external tools; if the database step
	 * throws, the tools are never reached.
	 */
	@Override
	public void reportaResultado(String nombreScript, String trazas, 
			String resultado, HashMap<String, String> datos) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => CP sin idInterno");
		// Traces are replaced by [Omitido] in the log, and datos is printed through string
		// concatenation, so an absent map shows as null.
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - trazas=" + "[Omitido]" 
							+ " - resultado=" + resultado  + " - datos=" + datos);
		
		try {
					
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();		
			
			if (contexto.getModoEjecucion().equals("N")) {
				if (modo.equals("CF")) {
					verbose.reportMsg(thisMethod + " => modo CF, ejecucion normal N. Reporte a Teckel");
					Report.doReportaResultadoBD(this, nombreScript, resultado);				
				} 
				verbose.reportMsg(thisMethod + " => reporte a herramientas");
				Report.reportaResultadoHerramientas(this, nombreScript, trazas, resultado, datos);
			}else if (contexto.getModoEjecucion().equals("G")) {
				// Modo ejecución G -> en la generación de datos
				// no se reporta el resultado del CP
				verbose.reportMsg(thisMethod + " => modo ejecución generacion de datos G, no se reporta resultado");
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}	
	}

	
	/**
	 * Variant keyed by idInterno, with the same order of steps as the overload above and idInterno
	 * passed to both the database reporter and the tools reporter.
	 */
	public void reportaResultado(String nombreScript, String idInterno, String trazas, 
			String resultado, HashMap<String, String> datos) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => CP con idInterno");
		verbose.reportMsg(thisMethod + " => nombreScript" + nombreScript + " - idInterno=" + idInterno + " - trazas=" + "[Omitido]" 
							+ " - resultado=" + resultado  + " - datos=" + datos);
		try {
						
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();			
			
			if (contexto.getModoEjecucion().equals("N")) {
				if (modo.equals("CF")) {
					verbose.reportMsg(thisMethod + " => modo CF, ejecucion normal N. Reporte a Teckel");
					Report.doReportaResultadoBD(this, nombreScript, idInterno, resultado);				
				} 
				verbose.reportMsg(thisMethod + " => reporte a herramientas");
				Report.reportaResultadoHerramientas(this, nombreScript, idInterno, trazas, resultado, datos);
			} else if (contexto.getModoEjecucion().equals("G")) {
				// Modo ejecución G -> en la generación de datos
				// no se reporta el resultado del CP
				verbose.reportMsg(thisMethod + " => modo ejecuci\ufffdn generacion de datos G, no se reporta resultado");
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	
	/**
	 * Recupera log de trazas para un CP particular
	 * 
	 * @param nombreScript
	 * @return trazas
	 * @throws Exception
	 */
	@Override
	public String getTrazaLog (String nombreScript) throws Exception {
				
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => CP sin idInterno");
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript);
		
		// Starts empty and is returned even after an exception, because the catch below only
		// prints the stack trace. Callers therefore get an empty or partial trace instead of an
		// error.
		String traza = "";
		
		try {
			
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();		
			
			if (modo.equals("CF")) {
				verbose.reportMsg(thisMethod + " => modo CF. idPlanificacion=" + contexto.getIdPlanificacion()
						+ " - idPaquete=" + contexto.getIdPaquete() + " - cp=" + nombreScript);
				verbose.reportMsg(thisMethod + " => recuperando trazas...");
				
				// The script name is URL-encoded because it goes into the query; the planning and
				// package ids from the context are appended as read.
				String ns = URLEncoder.encode(nombreScript, "UTF-8");
				
				traza = http.get("http://" + configuracion.getServidor() + ":" 
						+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea() 
						+ "?s=getTrazaLog&idPlanif=" + contexto.getIdPlanificacion()
						+ "&idPaq=" + contexto.getIdPaquete() + "&cp=" + ns); 
				// Line breaks arrive as <br> tags inside a URL-encoded body. The tags become
				// newlines before decoding, so an encoded tag stays literal text. Example:
				// a%20b<br>c becomes a%20b, newline, c, and then decodes to a b, newline, c.
				// Decoding also turns any + into a space.
				traza = traza.replaceAll("<br>", "\n");
				traza = URLDecoder.decode(traza, "UTF-8");
			} else { // modo SF
				
				verbose.reportMsg(thisMethod + " => modo SF. idPlanificacion=" + contexto.getIdPlanificacion()
						+ " - cp=" + nombreScript);
				
				// The configured evidence path is concatenated without a separator, so it must end
				// with one; with /ev/, planning 7 and script CP1 the result is /ev/7/CP1/CP1.log.
				String rutaFicheroLog = 
						configuracion.getRutaEvidenciasNodo()
						+ contexto.getIdPlanificacion() + File.separator
						+ nombreScript + File.separator
						+ nombreScript + ".log";
				
				verbose.reportMsg(thisMethod + " => rutaFicheroLog = " + rutaFicheroLog);

				if (Files.exists(Paths.get(rutaFicheroLog))){
					
					verbose.reportMsg(thisMethod + " => fichero de log existe. Leyendo fichero de trazas...");
					
					File ficheroLog = new File(rutaFicheroLog);

					// Open the file
					FileInputStream fstream = new FileInputStream(ficheroLog);
					// Read with the platform default charset. Every line is appended with a
					// trailing newline, so a non-empty file always gives a trace ending in a
					// newline.
					BufferedReader br = new BufferedReader(
							new InputStreamReader(fstream));

					String strLine;

					// Leemos todas las líneas del fichero
					while ((strLine = br.readLine()) != null) {
						traza += strLine + "\n";
					} // while
					// Liberamos los recursos
					fstream.close();					
				} else {					
					// significa que no se ha ejecutado el script o que no existen trazas
					
					traza = "No existe fichero de trazas";
					
					verbose.reportMsg(thisMethod + " => fichero de log no existe.");
					
				}
			} // else
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return traza;
		
	}
	
	
	/**
	 * Trace for a test case with an internal id. CF queries the server by the encoded idInterno
	 * instead of the script name; the SF branch ignores idInterno and reads the same per-script
	 * log file as the overload above.
	 */
	public String getTrazaLog (String nombreScript, String idInterno) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => CP con idInterno");
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idInterno=" + idInterno);
		
		String traza = "";
		
		try {
			
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();
						
			if (modo.equals("CF")) {
				
				verbose.reportMsg(thisMethod + " => modo CF. idPlanificacion=" + contexto.getIdPlanificacion()
					+ " - idPaquete=" + contexto.getIdPaquete() + " - cp=" + nombreScript + " - idInterno=" + idInterno);
				
				verbose.reportMsg(thisMethod + " => Recuperando trazas...");
				
				String ii = URLEncoder.encode(idInterno, "UTF-8");
				
				traza = http.get("http://" + configuracion.getServidor() + ":" 
						+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea() 
						+ "?s=getTrazaLogByIdInterno&idPlanif=" + contexto.getIdPlanificacion()
						+ "&idPaq=" + contexto.getIdPaquete() + "&idInterno=" + ii); 
				// Same replace-then-decode order as the overload above, with the same effect on
				// encoded tags and plus signs.
				traza = traza.replaceAll("<br>", "\n");
				traza = URLDecoder.decode(traza, "UTF-8");
			} else { // modo sin CF
				
				verbose.reportMsg(thisMethod + " => modo SF. idPlanificacion=" + contexto.getIdPlanificacion()
						+ " - cp=" + nombreScript);
				
				String rutaFicheroLog = 
						configuracion.getRutaEvidenciasNodo()
						+ contexto.getIdPlanificacion() + File.separator
						+ nombreScript + File.separator
						+ nombreScript + ".log";
				
				verbose.reportMsg(thisMethod + " => rutaFicheroLog = " + rutaFicheroLog);

				if (Files.exists(Paths.get(rutaFicheroLog))){
					
						verbose.reportMsg(thisMethod + " => fichero de log existe. Leyendo fichero de trazas...");
					
						File ficheroLog = new File(rutaFicheroLog);

						// Open the file
						FileInputStream fstream = new FileInputStream(ficheroLog);
						BufferedReader br = new BufferedReader(
								new InputStreamReader(fstream));

						String strLine;

						// Leemos todas las líneas del fichero
						while ((strLine = br.readLine()) != null) {
							traza += strLine + "\n";
						} // while
						// Liberamos los recursos
						fstream.close();					
				} else {					
					// significa que no se ha ejecutado el script o que no existen trazas
					traza = "No existe fichero de trazas";
					verbose.reportMsg(thisMethod + " => fichero de log no existe.");
				}
			} // else
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return traza;
	}
	
	
	
	
	
	/**
	 * Recupera dato específico correspondiente a un dato de prueba de un CP
	 * @param nombreScript
	 * @param etiqueta
	 * @return dato de prueba
	 * @throws Exception
	 */
	@Override
	public String getDatoPrueba(String nombreScript, String etiqueta) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
				
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - etiqueta=" + etiqueta);
		
		try { 
			String dato = "";
			// A new Datos is built and initialized from the configuration file on every call. This
			// local variable shadows the field, so the shared datos instance is left untouched.
			Datos datos = new Datos();
			datos.inicializarDatos(this, ficheroConf);
			// The value is looked up by script name and label and returned exactly as Datos gives
			// it; failures are printed and rethrown.
			dato = datos.getDatoPrueba(nombreScript, etiqueta);
			
			verbose.reportMsg(thisMethod + " => resultado=" + dato);
			
			return dato;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
		

	
	/**
	 * Returns the global variable names of a planning as an array cut from a server response that
	 * separates them with ;;.
	 */
	@Override
	public String[] getListaVariablesGlobalesPlanificacion(String idPlanificacion) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		verbose.reportMsg(thisMethod + " => idPlanificacion=" + idPlanificacion);
		
		try {
			String resultado = "";
				
		
			// Only CF reaches the server. SF, handled below, and any other modo leave the empty
			// string to be split.
			if (modo.equals("CF")) {
				
				verbose.reportMsg(thisMethod + " => modo CF. Obteniendo listado de variables globales...");
				
			    resultado = http.get("http://" + configuracion.getServidor() + ":" 
						+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea() 
						+ "?s=getListaVariablesGlobalesPlanificacion&idPlanificacion=" + idPlanificacion);
							
			} else	if (modo.equals("SF")) {
				
				verbose.reportMsg(thisMethod + " => modo SF no soportado... lista variables establecida a vacia");
					
				resultado = "";
			}
			
			// String.split drops trailing empty strings, but an empty input still yields one
			// element. So a;;b;; gives [a, b], while the empty SF string gives an array holding
			// one empty string, not an empty array.
			String[] listaRes = resultado.split(";;");
			
			return listaRes;
			
		} catch (Exception e) { 
			e.printStackTrace();
			throw e;
		}
	}	


	@Override
	public String getValorVariableGlobal(String idPlanificacion, String varGlobalNombre) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => idPlanificacion=" + idPlanificacion 
				+ " - varGlobalNombre=" + varGlobalNombre);
		
		String resultado = "";
		try {
			if (modo.equals("CF")) { // modo ejecución modo Control Front
			
				verbose.reportMsg(thisMethod + " => modo CF. Obteniendo valor de la variable global...");
				
				// Only the variable name is encoded; idPlanificacion is appended raw.
				String vgn = URLEncoder.encode(varGlobalNombre, "UTF-8");
				resultado = http.get("http://" + configuracion.getServidor() + ":" 
								+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea()
								+ "?s=getValorVariableGlobal&idPlanificacion=" 
								+ idPlanificacion + "&nombreVar=" + vgn);
				verbose.reportMsg(thisMethod + " => valor=" + resultado);
				
			} else if (modo.equals("SF")) { // Implementación para modo sin CF
				
				verbose.reportMsg(thisMethod + " => modo SF no soportado... variable global se establece a vacia");
				
				resultado = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// SF and any other modo return the empty string; only CF contacts the server.
		return resultado;
	}

	/**
	 * Tells whether the ancestor test case passed. Only the exact response S counts as true; SF
	 * always supplies S.
	 */
	@Override
	public boolean isResultadoOKCPAncestro(String cp) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => cp=" + cp);
				
		// Any exception inside the try, including a network or context-file failure, yields false
		// instead of propagating. A null verbose before the try still throws.
		try {
			
			verbose.reportMsg(thisMethod + " => leyendo contexto...");
			
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();
				
			String resultado = "";
			
			String idPlanificacion = contexto.getIdPlanificacion();
			String idPaquete = contexto.getIdPaquete();
			// Encoded once and used in the CF query; the log line also shows it in its encoded
			// form.
			String script = URLEncoder.encode(cp, "UTF-8");
			
			if (modo.equals("CF")) {
			
				verbose.reportMsg(thisMethod + " => modo CF. idPlanificacion=" + idPlanificacion
						+ " - idPaquete=" + idPaquete + " - script=" + script);		
			
				resultado = http.get("http://" + configuracion.getServidor() + ":" 
						+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea()
						+ "?s=isResultadoOKCPAncestro&idPlanif=" + idPlanificacion 
						+ "&idPaq=" + idPaquete + "&script=" + script);
				
				
			} else if (modo.equals("SF")) {
				// en modo SF se considera siempre OK
				resultado = "S";
			}	
			
			verbose.reportMsg(thisMethod + " => resultado=" + resultado);
			
			// A modo other than CF or SF leaves resultado empty, which gives false.
			return resultado.equals("S");
		} catch (Exception e) {
			return false;			
		}		
	}
	
	
	
	
	/**
	 * Permite obtener el external id de una planificación 
	 * @param nombreScript
	 * @param idTestPlan
	 * @return external id planificación individual
	 * @throws Exception
	 */
	public String getExternalIdCP(String nombreScript, String idTestPlan) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idTestPlan=" + idTestPlan);
		
		verbose.reportMsg(thisMethod + " => leyendo contexto...");
		// Reads the configuration file at ficheroConf again before use, but it neither reruns the
		// CF-only step nor refreshes gestorCPs, gestorBugs or verbose. A null ficheroConf reaches
		// configuracion unchanged.
		configuracion.leerConfiguracion(ficheroConf);
		
		contexto = new Contexto(configuracion.getRutaRaiz(),
				configuracion.getFicheroContexto());
		contexto.readContextoEjecucion();
		
		String resultado = "";
		if (this.getModo().equals("CF")) { // modo ejecución modo Control Front

			verbose.reportMsg(thisMethod + " => modo CF... recuperando idConfiguracion");
			
			String tp = URLEncoder.encode(idTestPlan, "UTF-8");
			String ns = URLEncoder.encode(nombreScript, "UTF-8");
				
			// The configuration id comes from the context file here, whereas getPropiedad takes it
			// from its caller.
			String idConfiguracion = contexto.getIdConfiguracion();			
			
			// The project name comes from InfoProvider and is encoded only after being logged, so
			// the log shows both forms.
			String nombreProyecto = InfoProvider.getNombreProyecto(this);
			verbose.reportMsg(thisMethod + " => nombreProyecto=" + nombreProyecto);
			nombreProyecto = URLEncoder.encode(nombreProyecto, "UTF-8");
			verbose.reportMsg(thisMethod + " => nombreProyecto(encoded)=" + nombreProyecto);
			
			// Soporte para gestores de CP basado en carpetas (version, folder) 
			String soporte1 = "";
			String soporte2 = "";
			
			// Switches on the manager held in configuracion, not the gestorCPs field. Only one
			// manager fills the two folder-style values, read from the build's extra info under
			// VERSION and FOLDER; all others send them empty.
			switch (configuracion.getGestorCPs()) {
				case "ZEPHYR":
					soporte1 = InfoProvider.getValorInfoAdicionalBuild(this, "VERSION");
					soporte2 = InfoProvider.getValorInfoAdicionalBuild(this, "FOLDER");
					break;
			}
			
			// Encoded even when empty, so the query always carries soporte1= and soporte2=.
			soporte1 = URLEncoder.encode(soporte1, "UTF-8");
			soporte2 = URLEncoder.encode(soporte2, "UTF-8");
			verbose.reportMsg(thisMethod + " => soporte1=" + soporte1 + " - soporte2=" + soporte2);
				
			verbose.reportMsg(thisMethod + " => idConfiguracion=" + idConfiguracion
							+ ". Recuperando externalId...");
			
			// Every query value is URL-encoded except idConfiguracion, which is sent as read from
			// the context.
			resultado = http.get("http://" + configuracion.getServidor() + ":" 
					+ configuracion.getPuertoServidor() + configuracion.getEndpointEgea()
					+ "?s=getExternalIdTestLink&cp=" + ns + "&idTestPlan=" + tp 
					+ "&nombreProyecto=" + nombreProyecto + "&idConfiguracion=" + idConfiguracion
					+ "&soporte1=" + soporte1 + "&soporte2=" + soporte2); 
		} else {
					
			// modo SF
			// recuperar external id de fichero xls
								
			verbose.reportMsg(thisMethod + " => modo SF");
			
			// The spreadsheet path is the root path, then src, a separator and the scripts file;
			// root /p/ and file s.xls give /p/src/s.xls, so the root needs its own trailing
			// separator.
			String ruta = configuracion.getRutaRaiz() + "src" + File.separator + configuracion.getFicheroScripts();
			
			verbose.reportMsg(thisMethod + " => ruta del fichero xls=" + ruta);
			verbose.reportMsg(thisMethod + " => recuperando externalId desde fichero xls...");
			
			XLSManager xls = new XLSManager(ruta, 0); // primera hoja del fichero
			int numFilas = xls.getNumFilas();
					
			boolean enc = false;
					
			// Rows are read from 1 through numFilas inclusive. Column 0 holds script names and
			// column 1 the external id; the first matching row wins and enc stops the loop, and
			// with no match the result stays empty.
			for (int i=1; i<=numFilas && !enc; i++){
						
				// empezamos en 1 porque la primera fila es la cabecera
				String scriptIt = xls.getCellData(i, 0);
						
				if (scriptIt.equals(nombreScript)){
					resultado = xls.getCellData(i, 1);
					enc = true; // force exit
				}	
			}			
		}
		
		verbose.reportMsg(thisMethod + " => resultado=" + resultado);
		
		return resultado;

	}
	
	
	/**
	 * Crea ejecución individual en base a una ejecución plan 
	 * @param nameVETP, id externo de la ejecución individual
	 * @param nombreScript
	 * @return id versión ejecucion
	 */
	@Override
	public String crearVersionEjecucionTestPlan(String nameVETP, String nombreScript){
		// Any failure, including reading the context, is printed and swallowed, so callers receive
		// an empty string rather than an exception.
		String idVETP = "";
		try{
			contexto = new Contexto(configuracion.getRutaRaiz(), configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();
			// The id is whatever Report produces for nameVETP and the script; the context is
			// refreshed before this instance is handed over.
			idVETP = Report.crearVersionEjecucionTestPlan(this, nameVETP, nombreScript);
		}catch(Exception e){
			e.printStackTrace();
		}		
		return idVETP;
	}
	
	
	@Override
	public String getExtension(String filename) {
		
		String extension = "";

		// Takes the text after the last dot, and i > 0 rules out both no dot (-1) and a leading
		// dot. For example a.tar.gz gives gz, .profile gives an empty string, name. gives an empty
		// string, and a name with no dot gives an empty string.
		int i = filename.lastIndexOf('.');
		if (i > 0) {
		    extension = filename.substring(i+1);
		}
		
		return extension;		
	}
	
	
	/**
	 * Permite escribir un dato generado por un CP.
	 * Se usa fundamentalmente en los CP de preparación/generación de datos de pruebas.
	 * @param nombreScript
	 * @param nombreDato
	 * @param dato
	 * @throws Exception
	 */
	@Override
	public void escribirDatoGenerado(String nombreScript, 
			String nombreDato, String dato) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
				
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - nombreDato=" + nombreDato
				+ " - dato=" + dato);
			
		try {
			
			verbose.reportMsg(thisMethod + " => leyendo contexto...");
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();
			
			
			// Writes only in mode G. Mode N logs and skips the write, and any other mode does
			// nothing at all.
			if (contexto.getModoEjecucion().equals("G")) { // ejecución generación de datos
				
				verbose.reportMsg(thisMethod + " => modo ejecucion G para generacion de datos");
				
				// The shared datos is initialized again before every write, so it always reflects
				// the configuration file named by ficheroConf.
				datos.inicializarDatos(this, ficheroConf);
				datos.escribirDatoGeneradoDB(nombreScript, nombreDato, dato);
				
			} else if (contexto.getModoEjecucion().equals("N")) { // ejecución normal
				
				verbose.reportMsg(thisMethod + " => modo ejecucion N. No se escribe el dato generado");
			}		
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}	
	
	
	/**
	 * Permite escribir un dato entre dos CPs. Los datos escritos usando este método
	 * son compartidos entre todos los CP (existe una unicidad en el nombre del dato).
	 * Se usa en ejecución normal.
	 * @param nombreScript
	 * @param nombreDato
	 * @param dato
	 * @throws Exception
	 */
	public void setDatoCompartido(String nombreScript, 
			String nombreDato, String dato) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
				
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - nombreDato=" + nombreDato
				+ " - dato=" + dato);
			
		try {
			
			verbose.reportMsg(thisMethod + " => leyendo contexto...");
			// Unlike escribirDatoGenerado, this write is not gated by execution mode, so it
			// happens in N and G runs alike. The context is still read first, and a failure there
			// aborts the call.
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();
			
			datos.inicializarDatos(this, ficheroConf);
			datos.escribirDatoCompartidoDB(nombreScript, nombreDato, dato);
		
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}	
	

	/** Permite obtener un dato escrito usando el método setDatoCompartido.
	 *  @param nombreScript
	 *  @param nombreDato
	 *  @return valor del dato
	 */
	
	public String getDatoCompartido(String nombreScript, String nombreDato) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
				
		verbose.reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - nombreDato=" + nombreDato);
	
		try {
			
			verbose.reportMsg(thisMethod + " => leyendo contexto...");
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();			
			
			String dato = "";
			
			// Reads the value back by script name and data name through the shared datos,
			// re-initialized first just as the writer does.
			datos.inicializarDatos(this, ficheroConf);
			dato = datos.obtenerDatoCompartidoDB(nombreScript, nombreDato);
			
			verbose.reportMsg(thisMethod + " => resultado" + dato);
			
			return dato; 
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}	
	}	

	
	/**
	 * Permite reportar un resultado de cada uno de los
	 * 'step' de una ejecución de un CP automatizado BDD. 
	 * En la base de datos Teckel, se actualiza el estado del CP. En el gestor de incidencias se vuelca el error correspondiente al paso.
	 * @param nombreScript
	 * @param ordenStep
	 * @param trazas
	 * @param resultado
	 * @param datos
	 * @throws Exception
	 */
	@Override
	public void reportaStep(String nombreScript, int ordenStep, String trazas,
			String resultado, HashMap<String, String> datos) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => nombreScript" + nombreScript + " - ordenStep=" + ordenStep + " - resultado=" + resultado);
		
		try {
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();	
			
			// step involucra reporte a BD + herramientas
			 			
			if (contexto.getModoEjecucion().equals("N")) { // ejecución normal
				// In CF each step passes the step's result, without its order number, to the same
				// database call that reportaResultado uses; the order number goes only to the
				// tools.
				if (modo.equals("CF")) { // reporte a BD
					verbose.reportMsg(thisMethod + " => modo CF, ejecucion normal N. Reporte a Teckel");
					Report.doReportaResultadoBD(this, nombreScript, resultado);					
				} 
				verbose.reportMsg(thisMethod + " => reporte a herramientas");
				// The tools reporter runs in both CF and SF. In CF it runs after the database
				// call, so a database failure skips it and the exception is rethrown.
				Report.reportaStepHerramientas(this, nombreScript, ordenStep, trazas, resultado, datos); // reporte herramientas
			} else if (contexto.getModoEjecucion().equals("G")) { // ejecucion generacion de datos
				// Modo ejecución G -> en la generación de datos
				// no se reporta el resultado del CP
				verbose.reportMsg(thisMethod + " => modo ejecuci\ufffdn generacion de datos G, no se reporta resultado");
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}	
	}
	
	
	/**
	 * Permite reportar un resultado de cada uno de los 
	 * 'step' de una ejecución de un CP automatizado BDD.
	 * En la base de datos Teckel, se actualiza el estado del CP. En el gestor de incidencias se vuelca el error correspondiente al paso.
	 * @param nombreScript
	 * @param idInterno
	 * @param ordenStep
	 * @param trazas
	 * @param resultado
	 * @param datos
	 * @throws Exception
	 */
	@Override
	public void reportaStep(String nombreScript, String idInterno, int ordenStep, String trazas,
			String resultado, HashMap<String, String> datos) throws Exception {
		
		String thisMethod = this.getClass().getName() + "." + new Throwable()
                .getStackTrace()[0].getMethodName();
		
		verbose.reportMsg(thisMethod + " => CP con idInterno");
		verbose.reportMsg(thisMethod + " => nombreScript" + nombreScript + " - idInterno=" + idInterno + " - ordenStep=" + ordenStep 
				+ " - trazas=" + "[Omitido]" + " - resultado=" + resultado  + " - datos=" + datos);
		
		try {
			contexto = new Contexto(configuracion.getRutaRaiz(),
					configuracion.getFicheroContexto());
			contexto.readContextoEjecucion();		
								 			
			// Same flow as the overload above, with idInterno passed to both the database reporter
			// and the step reporter; G runs report nothing.
			if (contexto.getModoEjecucion().equals("N")) { // ejecución normal
				if (modo.equals("CF")) { // reporte a BD
					verbose.reportMsg(thisMethod + " => modo CF, ejecucion normal N. Reporte a Teckel");
					Report.doReportaResultadoBD(this, nombreScript, idInterno, resultado);					
				} 
				verbose.reportMsg(thisMethod + " => reporte a herramientas");
				Report.reportaStepHerramientas(this, nombreScript, idInterno, ordenStep, trazas, resultado, datos); // reporte herramientas
			} else if (contexto.getModoEjecucion().equals("G")) { // ejecucion generacion de datos
				// Modo ejecución G -> en la generación de datos
				// no se reporta el resultado del CP
				verbose.reportMsg(thisMethod + " => modo ejecuci\ufffdn generacion de datos G, no se reporta resultado");
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}	
	}
	
}
