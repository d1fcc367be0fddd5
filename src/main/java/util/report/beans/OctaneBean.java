/*
 * Supplies ALM Octane values in two sets. Results reporting reads the url, client id and secret,
 * shared space, workspace and release from properties of the current context's configuration. It
 * takes the suite, suite run and application module names from the test plan, build and project
 * names. The Defecto getters read separate defect properties and the bug project. A static run id
 * carries the run reported for results over to defect reporting.
 */
package util.report.beans;

import com.EgeaCom;

/**
 * Datos de conexion y de planificacion para reportar resultados y defectos en ALM Octane.
 */
public class OctaneBean extends BeanGestor {

	public OctaneBean(EgeaCom egea, String nombreScript) {
		super(egea, nombreScript);
	}

	public String getUrl() throws Exception {
		return propiedad("URLOCTANE");
	}

	public String getClientId() throws Exception {
		return propiedad("CLIENTIDOCTANE");
	}

	public String getClientSecret() throws Exception {
		return propiedad("CLIENTSECRETOCTANE");
	}

	public String getSharedSpaceId() throws Exception {
		return propiedad("SHAREDSPACEUIDOCTANE");
	}

	public String getWorkspaceId() throws Exception {
		return propiedad("WORKSPACEIDOCTANE");
	}

	public String getReleaseId() throws Exception {
		return propiedad("RELEASEIDOCTANE");
	}

	public String getTestSuiteName() throws Exception {
		return egea.getNombreTestPlanCP();
	}

	public String getSuiteRunName() throws Exception {
		return egea.getNombreBuildCP();
	}

	public String getAppModuleName() throws Exception {
		return egea.getNombreProyectoCP();
	}

	public String getUrlDefecto() throws Exception {
		return propiedad("URLDEFECTOOCTANE");
	}

	public String getClientIdDefecto() throws Exception {
		return propiedad("CLIENTIDDEFECTOOCTANE");
	}

	public String getClientSecretDefecto() throws Exception {
		return propiedad("CLIENTSECRETDEFECTOOCTANE");
	}

	public String getSharedSpaceIdDefecto() throws Exception {
		return propiedad("SHAREDSPACEUIDDEFECTOOCTANE");
	}

	public String getWorkspaceIdDefecto() throws Exception {
		return propiedad("WORKSPACEIDDEFECTOOCTANE");
	}

	public String getAppModuleNameDefecto() throws Exception {
		return egea.getNombreProyectoBug();
	}

	// id del run reportado en el gestor de CPs, para vincularle despues el defecto
	private static String idRun;

	/**
	 * Null until setIdRun runs; being static, it is one value for every instance, and each call
	 * replaces the last.
	 */
	public static String getIdRun() {
		return idRun;
	}

	public static void setIdRun(String idRun) {
		OctaneBean.idRun = idRun;
	}
}
