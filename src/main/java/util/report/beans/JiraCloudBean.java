/*
 * Supplies Jira Cloud connection values: url, user and password are the URLJIRACLOUD,
 * USERJIRACLOUD and PASSJIRACLOUD properties of the current context's configuration, and the
 * project is the bug project name.
 */
package util.report.beans;

import com.EgeaCom;

/**
 * Datos de conexion para reportar defectos en Jira Cloud.
 */
public class JiraCloudBean extends BeanGestor {

	public JiraCloudBean(EgeaCom egea, String nombreScript) {
		super(egea, nombreScript);
	}

	public String getUrl() throws Exception {
		return propiedad("URLJIRACLOUD");
	}

	public String getUser() throws Exception {
		return propiedad("USERJIRACLOUD");
	}

	public String getPass() throws Exception {
		return propiedad("PASSJIRACLOUD");
	}

	public String getProyecto() throws Exception {
		return egea.getNombreProyectoBug();
	}

}
