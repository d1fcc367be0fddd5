/*
 * Supplies Jira connection values: url, user and password are the URLJIRA, USERJIRA and PASSJIRA
 * properties of the current context's configuration, and the project is the bug project name.
 */
package util.report.beans;

import com.EgeaCom;

/**
 * Datos de conexion para reportar defectos en Jira.
 */
public class JiraBean extends BeanGestor {

	public JiraBean(EgeaCom egea, String nombreScript) {
		super(egea, nombreScript);
	}

	public String getUrl() throws Exception {
		return propiedad("URLJIRA");
	}

	public String getUser() throws Exception {
		return propiedad("USERJIRA");
	}

	public String getPass() throws Exception {
		return propiedad("PASSJIRA");
	}

	public String getProyecto() throws Exception {
		return egea.getNombreProyectoBug();
	}

}
