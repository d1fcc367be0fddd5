package util.report.beans;

import com.EgeaCom;

/**
 * Datos de conexion y de planificacion para reportar resultados y defectos en Azure DevOps.
 */
public class AzureDevopsBean extends BeanGestor {

	public AzureDevopsBean(EgeaCom egea, String nombreScript) {
		super(egea, nombreScript);
	}

	public String getUrl() throws Exception {
		return propiedad("URLAZURE");
	}

	public String getUser() throws Exception {
		return propiedad("USERAZURE");
	}

	public String getToken() throws Exception {
		return propiedad("PASSAZURE");
	}

	public String getProyecto() throws Exception {
		return egea.getNombreProyectoCP();
	}

	public String getTestPlan() throws Exception {
		return egea.getNombreTestPlanCP();
	}

	// en modo CF el id del test plan de la planificacion; en modo SF, su nombre
	public String getIdTestPlan() throws Exception {
		return egea.getModo().equals("CF") ? idTestPlanPlanificacion() : getTestPlan();
	}

	public String getIdRun() throws Exception {
		return egea.getIdBuildCP();
	}

	public String getUrlDefecto() throws Exception {
		return propiedad("URLDEFECTOAZURE");
	}

	public String getUserDefecto() throws Exception {
		return propiedad("USERDEFECTOAZURE");
	}

	public String getTokenDefecto() throws Exception {
		return propiedad("PASSDEFECTOAZURE");
	}

	public String getProyectoDefecto() throws Exception {
		return egea.getNombreProyectoBug();
	}

}
