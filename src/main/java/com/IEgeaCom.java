/*
 * Declares what a test script (CP) calls on the EgeaCom facade. It covers accessors for the shared
 * HTTP client, the Contexto, the Configuracion and the manager and auto-report settings. It also
 * covers the calls that report traces, results, steps, evidence and generated data, and that read
 * test data and planning global variables.
 */
package com;

import java.util.HashMap;

import util.http.HTTP;

/**
 * Interfaz publica de EgeaCom: lo que un script de prueba (CP) invoca para reportar
 * trazas, resultados, evidencias y defectos, y para leer sus datos de prueba.
 */
public interface IEgeaCom {

	HTTP getHttp();

	void setHttp(HTTP http);

	/**
	 * The Contexto fields stay null until its readContextoEjecucion has parsed the context file,
	 * so read ids from it only after that call.
	 */
	Contexto getContexto();

	void setContexto(Contexto contexto);

	Configuracion getConfiguracion();

	void setConfiguracion(Configuracion configuracion);

	String getGestorCPs();

	void setGestorCPs(String gestorCPs);

	String getGestorBugs();

	void setGestorBugs(String gestorBugs);

	String getModo();

	void setModo(String modo);

	String getAutoReportResultadoCPs();

	void setAutoReportResultadoCPs(String autoReportResultadoCPs);

	String getAutoReportResultadoBugs();

	void setAutoReportResultadoBugs(String autoReportResultadoBugs);

	String getScriptsYaReportanResultadosCPs();

	void setScriptsYaReportanResultadosCPs(String scriptsYaReportanResultadosCPs);

	String getScriptsYaReportanResultadosBugs();

	void setScriptsYaReportanResultadosBugs(String scriptsYaReportanResultadosBugs);

	/**
	 * Fills the Configuracion from the given file, which is why getPropiedad reads its values by
	 * idConfiguracion.
	 */
	void leerConfiguracion(String ficheroConf) throws Exception;

	/**
	 * The idConfiguracion argument has the same kind of value that Contexto reads as
	 * IDCONFIGURACION.
	 */
	String getPropiedad(String propiedad, String idConfiguracion) throws Exception;

	void reportaTraza(String nombreScript, String nivel, String resultado,
			String mensaje, String rutaCaptura) throws Exception;

	void capturarEvidencia(String nombreScript, String nombreCaptura) throws Exception;

	void reportaResultado(String nombreScript, String trazas, String resultado) throws Exception;

	/**
	 * This overload also takes datos, a map of extra key-value data sent with the result.
	 */
	void reportaResultado(String nombreScript, String trazas,
			String resultado, HashMap<String, String> datos) throws Exception;

	String getTrazaLog(String nombreScript) throws Exception;

	String getDatoPrueba(String nombreScript, String etiqueta) throws Exception;

	String[] getListaVariablesGlobalesPlanificacion(String idPlanificacion) throws Exception;

	String getValorVariableGlobal(String idPlanificacion, String varGlobalNombre) throws Exception;

	boolean isResultadoOKCPAncestro(String cp) throws Exception;

	String crearVersionEjecucionTestPlan(String nameVETP, String nombreScript);

	String getExtension(String filename);

	void escribirDatoGenerado(String nombreScript, String nombreDato, String dato) throws Exception;

	/**
	 * Reports one step of a script by its order number, with its own traces, result and extra
	 * data.
	 */
	void reportaStep(String nombreScript, int ordenStep, String trazas,
			String resultado, HashMap<String, String> datos) throws Exception;

	/**
	 * Same as the overload above, plus an idInterno argument passed with the step.
	 */
	void reportaStep(String nombreScript, String idInterno, int ordenStep, String trazas,
			String resultado, HashMap<String, String> datos) throws Exception;
}
