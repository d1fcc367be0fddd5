/*
 * Supplies Mantis connection values: url, user and password are the URLMANTIS, USERMT and PASSMT
 * properties of the current context's configuration, and the project is the bug project name.
 */
package util.report.beans;

import com.EgeaCom;

/**
 * Datos de conexion para reportar defectos en Mantis.
 */
public class MantisBean extends BeanGestor {

	public MantisBean(EgeaCom egea, String nombreScript) {
		super(egea, nombreScript);
	}

	public String getUrl() throws Exception {
		return propiedad("URLMANTIS");
	}

	public String getUser() throws Exception {
		return propiedad("USERMT");
	}

	public String getPass() throws Exception {
		return propiedad("PASSMT");
	}

	public String getProyecto() throws Exception {
		return egea.getNombreProyectoBug();
	}

}
