package util.report.beans;

import com.EgeaCom;

/**
 * Datos de conexion y de planificacion para reportar en Xray Server (Jira Data Center).
 */
public class XrayServerBean extends BeanGestor {

	public XrayServerBean(EgeaCom egea, String nombreScript) {
		super(egea, nombreScript);
	}

	public String getUrl() throws Exception {
		return propiedad("URLXRAYSERVER");
	}

	public String getUser() throws Exception {
		return propiedad("USERXRAYSERVER");
	}

	public String getPass() throws Exception {
		return propiedad("PASSXRAYSERVER");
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
