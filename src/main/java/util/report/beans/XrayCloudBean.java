package util.report.beans;

import com.EgeaCom;

/**
 * Datos de conexion y de planificacion para reportar en Xray Cloud.
 */
public class XrayCloudBean extends BeanGestor {

	public XrayCloudBean(EgeaCom egea, String nombreScript) {
		super(egea, nombreScript);
	}

	public String getClientId() throws Exception {
		return propiedad("XRAYCLOUDCLIENTID");
	}

	public String getClientSecret() throws Exception {
		return propiedad("XRAYCLOUDCLIENTSECRET");
	}

	public String getProjectName() throws Exception {
		return egea.getNombreProyectoCP();
	}

	public String getTestPlanName() throws Exception {
		return egea.getNombreTestPlanCP();
	}

	public String getTestExecutionName() throws Exception {
		return egea.getNombreBuildCP();
	}

	// en modo CF el id del test plan de la planificacion; en modo SF, su nombre (clave del test plan)
	public String getTestPlanId() throws Exception {
		return egea.getModo().equals("CF") ? idTestPlanPlanificacion() : getTestPlanName();
	}

}
