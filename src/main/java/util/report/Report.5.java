package util.report;
import com.Contexto;
import com.EgeaCom;
import java.io.File;
import java.util.HashMap;

import tools.azure.AzureManager;
import tools.jira.JiraManager;
import tools.jira_cloud.JiraCloudManager;
import tools.mantis.MantisManager;
import tools.octane.OctaneManager;

import util.report.beans.AzureDevopsBean;
import util.report.beans.JiraBean;
import util.report.beans.JiraCloudBean;
import util.report.beans.MantisBean;
import util.report.beans.OctaneBean;

public class Report {
	/*
	 * Metodo que dada la informacion de un CP (correspondiente al identificador
	 * que aparece en Teckel), reporta el defecto a una herramienta de gestión
	 * de bugs: Mantis, Jira, Teckel, Azure DevOps, Alm Octane o Jira Cloud
	 */
	public static String reportaStepBug(EgeaCom egea, String gestorBugs, String nombreScript, int ordenStep, String trazas, String categoriaBug, HashMap<String, String> datos)
			throws Exception {

		String thisMethod = (new Throwable().getStackTrace()[0].getClassName()) + "."
				+ (new Throwable().getStackTrace()[0].getMethodName());
		egea.getVerbose().reportMsg(thisMethod + " => gestorBugs=" + gestorBugs + " - nombreScript=" + nombreScript + " - categoriaBug=" + categoriaBug + " - trazas(acortado)=" + trazas.substring(0, (trazas.length() > 25) ? 25 : trazas.length()));

		String idDefecto = "";
		try {
			Contexto contexto = egea.getContexto();
			String rutaEvidencias = egea.getPropiedad("RUTAEVIDENCIASNODO", egea.getContexto().getIdConfiguracion());

			rutaEvidencias = rutaEvidencias + File.separator + egea.getContexto().getIdPlanificacion() + File.separator + nombreScript;

			String evitarDuplicidad = "";
			String estadoDefecto = "";
			boolean estado = true;
			if (egea.getModo().equals("CF")) {

				evitarDuplicidad = egea.getPropiedad("CHKDUPLICIDADBUG", contexto.getIdConfiguracion());

				// consulto en la BD los estados que se extraen como obsoletos
				estadoDefecto = egea.getPropiedad("BUGSTATUS_OBSOLETO", contexto.getIdConfiguracion());

				String[] allStatus = estadoDefecto.split(";");

				if (evitarDuplicidad.equalsIgnoreCase("S")) {
					egea.getVerbose().reportMsg(thisMethod + " => evitar duplicidad de defectos activado. Comprobando existencia y estado del defecto en " + gestorBugs + "...");

					// true indica que el defecto no ha sido detectado, esta
					// cerrado, o no se quiere evitar duplicidad
					estado = checkDefectoBD(egea, estadoDefecto, nombreScript, gestorBugs, allStatus);
				}
			}

			Boolean vinculado = false; // indica si el defecto ya se ha vinculado al caso de prueba

			if ((evitarDuplicidad.equalsIgnoreCase("S") && (gestorBugs != null) && estado)
					|| (evitarDuplicidad.equalsIgnoreCase("N") && (gestorBugs != null))
					|| (evitarDuplicidad.isEmpty() && (gestorBugs != null))) {

				if (gestorBugs.equals("MANTIS")) {

					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Mantis...");

					MantisBean mb = new MantisBean(egea, nombreScript);
					MantisManager mt = new MantisManager(egea, mb.getUrl(), mb.getUser(), mb.getPass(), mb.getProyecto());
					idDefecto = mt.reportaDefecto(mb.getTitulo(), trazas, datos, rutaEvidencias);

					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Mantis. idDefecto=" + idDefecto + "");

				}else if(gestorBugs.equals("JIRA")){

					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Jira...");

					String gestorCP = egea.getGestorCPs();
					JiraBean jb = new JiraBean(egea, nombreScript);
					JiraManager jr = new JiraManager(egea, jb.getUrl(), jb.getUser(), jb.getPass(), jb.getProyecto());
					idDefecto = jr.reportaDefecto(jb.getTitulo(), trazas, datos, rutaEvidencias);

					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Jira. idDefecto=" + idDefecto + "");

					if (gestorCP.equals("ZEPHYR") || gestorCP.equals("XRAY - SERVER")) {
						egea.getVerbose().reportMsg(thisMethod + " => gestor de CPs es " + gestorCP + ". Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToStep(egea, nombreScript, idDefecto, ordenStep, gestorBugs);
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}

				}else if(gestorBugs.equals("ALM / QC")){
					// ALM / QC no reporta defectos desde este metodo
				}else if(gestorBugs.equals("TECKEL")){

					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Teckel...");

					idDefecto = reportaDefectoTeckel(egea, nombreScript, trazas, rutaEvidencias, gestorBugs);

					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Teckel. idDefecto=" + idDefecto + "");

				}else if(gestorBugs.equals("AZURE DEVOPS")){

					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Azure DevOps...");

					AzureDevopsBean azb = new AzureDevopsBean(egea, nombreScript);
					AzureManager azr = new AzureManager(egea, azb.getUrlDefecto(), azb.getUserDefecto(), azb.getTokenDefecto(), azb.getProyectoDefecto(), azb.getTestPlan(), azb.getIdRun());
					idDefecto = azr.reportaDefecto(azb.getTitulo(), trazas, datos, rutaEvidencias);

					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Azure DevOps. idDefecto=" + idDefecto + "");

				}else if(gestorBugs.equals("ALM / OCTANE")){

					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Alm Octane...");

					String gestorCP = egea.getGestorCPs();

					OctaneBean ob = new OctaneBean(egea, nombreScript);
					OctaneManager om = new OctaneManager(egea, ob.getUrlDefecto(), ob.getClientIdDefecto(), ob.getClientSecretDefecto(), ob.getSharedSpaceIdDefecto(), ob.getWorkspaceIdDefecto(), null, null, null, ob.getAppModuleNameDefecto());
					idDefecto = om.reportaDefecto(ob.getTitulo(), trazas, datos, rutaEvidencias);

					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Alm Octane. idDefecto=" + idDefecto + "");

					if (gestorCP.equals("ALM / OCTANE")) {
						egea.getVerbose().reportMsg(thisMethod + " => gestor de CPs es Alm Octane. Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}

				}else if (gestorBugs.equals("JIRA - CLOUD")){

					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Jira Cloud...");

					String gestorCP = egea.getGestorCPs();
					JiraCloudBean jcb = new JiraCloudBean(egea, nombreScript);
					JiraCloudManager jcm = new JiraCloudManager(egea, jcb.getUrl(), jcb.getUser(), jcb.getPass(), jcb.getProyecto());
					idDefecto = jcm.reportaDefecto(jcb.getTitulo(), trazas, datos, rutaEvidencias);

					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Jira. idDefecto=" + idDefecto + "");

					if (gestorCP.equals("XRAY - CLOUD")) {
						egea.getVerbose().reportMsg(thisMethod + " => gestor de CPs es " + gestorCP + ". Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}
				}
			} else if (evitarDuplicidad.equalsIgnoreCase("S") && (gestorBugs != null) && (!estado)) {

				String idPlanif = contexto.getIdPlanificacion();
				String idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
				String nombreProyecto = InfoProvider.getNombreProyecto(egea);
				String externalId = InfoProvider.getExternalIdCP(egea, nombreScript, idTestPlan, nombreProyecto);

				String gest = gestorBugs.replaceAll(" ", "+");
				egea.getVerbose().reportMsg(thisMethod + " => consultando en Teckel los defectos asociados al caso de prueba...");
				String listaDefectos = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=checkDefectoBD&idPlanif=" + idPlanif + "&gestor=" + gest + "&nombreCP=" + nombreScript + "&externalID=" + externalId);
				String[] allIdDefectos = listaDefectos.split(";");
				idDefecto = allIdDefectos[0];

			}

			// guardo registro del defecto en la BD
			if (egea.getModo().equals("CF")) {
				if (!idDefecto.equals("")) {

					egea.getVerbose().reportMsg(thisMethod + " => modo CF. Se va a reflejar la informacion del defecto en Teckel...");
					doReportaDefectoBD(egea, idDefecto, nombreScript, trazas, gestorBugs);
					egea.getVerbose().reportMsg(thisMethod + " => informacion del defecto guardada en Teckel. idDefecto=" + idDefecto + "");
				}
			}

			if (egea.getModo().equals("CF")) {
				if (!vinculado) {

					String gestorCP = egea.getGestorCPs();

					if (gestorCP.equals("ZEPHYR")) {

						egea.getVerbose().reportMsg(thisMethod + " => se va a realizar el vinculo del defecto al caso de prueba de Zephyr");
						linkIssueToStep(egea, nombreScript, idDefecto, ordenStep, gestorBugs);
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);

					} else if (gestorCP.equals("ALM / OCTANE")) {

						egea.getVerbose().reportMsg(thisMethod + " => se va a realizar el vinculo del defecto al caso de prueba de Alm Octane");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return idDefecto;
	}
}
