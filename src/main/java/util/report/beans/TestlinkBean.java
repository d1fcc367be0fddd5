/*
 * Supplies TestLink values: the url and developer API key come from the URLTESTLINK and
 * TESTLINK_API_DEVKEY properties of the current context's configuration, while the project, test
 * plan and build are names read from egea.
 */
package util.report.beans;

import com.EgeaCom;

/**
 * Datos de conexion y de planificacion para reportar en TestLink.
 */
public class TestlinkBean extends BeanGestor {

	public TestlinkBean(EgeaCom egea, String nombreScript) {
		super(egea, nombreScript);
	}

	public String getUrl() throws Exception {
		return propiedad("URLTESTLINK");
	}

	public String getApiKey() throws Exception {
		return propiedad("TESTLINK_API_DEVKEY");
	}

	public String getProyecto() throws Exception {
		return egea.getNombreProyectoCP();
	}

	public String getTestPlan() throws Exception {
		return egea.getNombreTestPlanCP();
	}

	public String getBuild() throws Exception {
		return egea.getNombreBuildCP();
	}

}
