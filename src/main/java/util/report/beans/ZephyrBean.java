/*
 * Supplies Zephyr Scale values: the url, user and password come from the URLZEPHYR, USERZEPHYR and
 * PASSZEPHYR properties of the current context's configuration, the project from the project name,
 * and the cycle from the test plan name.
 */
package util.report.beans;

import com.EgeaCom;

import util.report.InfoProvider;

/**
 * Datos de conexion y de planificacion para reportar en Zephyr Scale.
 */
public class ZephyrBean extends BeanGestor {

	public ZephyrBean(EgeaCom egea, String nombreScript) {
		super(egea, nombreScript);
	}

	public String getUrlZephyr() throws Exception {
		return propiedad("URLZEPHYR");
	}

	public String getUserZephyr() throws Exception {
		return propiedad("USERZEPHYR");
	}

	public String getPassZephyr() throws Exception {
		return propiedad("PASSZEPHYR");
	}

	public String getProyecto() throws Exception {
		return egea.getNombreProyectoCP();
	}

	public String getCiclo() throws Exception {
		return egea.getNombreTestPlanCP();
	}

	/**
	 * Version and folder are resolved through InfoProvider from egea, not read as properties.
	 */
	public String getVersion() throws Exception {
		return InfoProvider.getZephyrVersion(egea);
	}

	public String getFolder() throws Exception {
		return InfoProvider.getZephyrFolder(egea);
	}

}
