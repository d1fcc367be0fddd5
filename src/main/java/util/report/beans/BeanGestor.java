package util.report.beans;

import com.EgeaCom;

import util.report.InfoProvider;

/**
 * Base de los beans de los gestores: lee los valores de configuracion del CP en ejecucion
 * y compone el titulo de sus defectos a partir de su external id y su nombre.
 */
abstract class BeanGestor {

	protected EgeaCom egea;
	protected String nombreScript;

	protected BeanGestor(EgeaCom egea, String nombreScript) {
		this.egea = egea;
		this.nombreScript = nombreScript;
	}

	protected String propiedad(String clave) throws Exception {
		return egea.getPropiedad(clave, egea.getContexto().getIdConfiguracion());
	}

	// en modo SF no hay test plan de planificacion: el external id se lee del fichero de scripts
	protected String idTestPlanPlanificacion() throws Exception {
		return egea.getModo().equals("CF") ? InfoProvider.getIdTestPlanPlanificacion(egea) : "";
	}

	public String getExternalId() throws Exception {
		String nombreProyecto = egea.getModo().equals("CF") ? InfoProvider.getNombreProyecto(egea) : "";
		return InfoProvider.getExternalIdCP(egea, nombreScript, idTestPlanPlanificacion(), nombreProyecto);
	}

	public String getTitulo() throws Exception {
		String externalId = getExternalId();
		return externalId + " - " + InfoProvider.getNombreCP(egea, externalId, idTestPlanPlanificacion(), nombreScript);
	}
}
