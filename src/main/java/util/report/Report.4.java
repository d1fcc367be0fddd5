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
import tools.zephyr.ZephyrManager;

import util.report.beans.AzureDevopsBean;
import util.report.beans.JiraBean;
import util.report.beans.JiraCloudBean;
import util.report.beans.MantisBean;
import util.report.beans.OctaneBean;
import util.report.beans.ZephyrBean;

public class Report {

	@SuppressWarnings("unused")
	public static String reportResultadoBug(EgeaCom egea, String gestorBugs, String nombreScript, String idInterno, String trazas, String categoriaBug, HashMap<String,String> datos) throws Exception {
		
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." +  new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => gestorBugs=" + gestorBugs + " - nombreScript=" + nombreScript + " - categoriaBug=" + categoriaBug + " - trazas(acortado)=" + trazas.substring(0, (trazas.length()>25)?25:trazas.length()));	

		String idDefecto = "";
		try {
			Contexto contexto = egea.getContexto();
			String rutaEvidencias = egea.getPropiedad("RUTAEVIDENCIASNODO", egea.getContexto().getIdConfiguracion());
			rutaEvidencias = rutaEvidencias + File.separator + egea.getContexto().getIdPlanificacion() + File.separator + nombreScript;

			String evitarDuplicidad = "";
			String estadoDefecto = "";boolean estado = true;
			if (egea.getModo().equals("CF")) {
				evitarDuplicidad = egea.getPropiedad("CHKDUPLICIDADBUG", contexto.getIdConfiguracion());	
				estadoDefecto = egea.getPropiedad("BUGSTATUS_OBSOLETO", contexto.getIdConfiguracion());	
				String[] allStatus = estadoDefecto.split(";");

				if (evitarDuplicidad.equalsIgnoreCase("S")) {
					egea.getVerbose().reportMsg(thisMethod + " => evitar duplicidad de defectos activado. Comprobando existencia y estado del defecto en " + gestorBugs + "...");	
					estado = checkDefectoBD(egea, estadoDefecto, nombreScript, idInterno, gestorBugs, allStatus);
				}
			}
			Boolean vinculado = false;
			if (evitarDuplicidad.equalsIgnoreCase("S") && gestorBugs != null && estado || evitarDuplicidad.equalsIgnoreCase("N") && gestorBugs != null || evitarDuplicidad.isEmpty() && gestorBugs != null) {
				if (gestorBugs.equals("MANTIS")) {
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Mantis...");
					MantisBean mb = new MantisBean(egea, nombreScript);
					MantisManager mt = new MantisManager(egea, mb.getUrl(), mb.getUser(), mb.getPass(), mb.getProyecto());
					idDefecto = mt.reportaDefecto(mb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Mantis. idDefecto=" + idDefecto);
				} else if(gestorBugs.equals("JIRA")) {
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Jira...");
					String gestorCP = egea.getGestorCPs();
					JiraBean jb = new JiraBean(egea, nombreScript);
					JiraManager jr = new JiraManager(egea, jb.getUrl(),jb.getUser(), jb.getPass(), jb.getProyecto());
					idDefecto = jr.reportaDefecto(jb.getTitulo(), trazas,datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Jira. idDefecto=" + idDefecto);
					/** Vinculo del defecto al caso de prueba */
					if(gestorCP.equals("ZEPHYR") || gestorCP.equals("XRAY - SERVER")) {
						egea.getVerbose().reportMsg(thisMethod + " => gestor de CPs es " + gestorCP + ". Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}
				} else if (gestorBugs.equals("ALM / QC")) {
				} else if(gestorBugs.equals("TECKEL")) {
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Teckel...");
					idDefecto = reportaDefectoTeckel(egea, nombreScript, trazas, rutaEvidencias, gestorBugs);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Teckel. idDefecto=" + idDefecto);
				} else if(gestorBugs.equals("AZURE DEVOPS")) {
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Azure DevOps...");
					AzureDevopsBean azb = new AzureDevopsBean(egea,nombreScript);
					AzureManager azr = new AzureManager(egea, azb.getUrlDefecto(), azb.getUserDefecto(), azb.getTokenDefecto(), azb.getProyectoDefecto(), azb.getTestPlan(), azb.getIdRun());
					idDefecto = azr.reportaDefecto(azb.getTitulo(), trazas, datos,rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Azure DevOps. idDefecto=" + idDefecto);
				}
				else if (gestorBugs.equals("ALM / OCTANE")) {
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Alm Octane...");
					String gestorCP = egea.getGestorCPs();
					OctaneBean ob = new OctaneBean(egea,nombreScript);
					OctaneManager om = new OctaneManager(egea,ob.getUrlDefecto(),ob.getClientIdDefecto(),ob.getClientSecretDefecto(),
							ob.getSharedSpaceIdDefecto(),ob.getWorkspaceIdDefecto(),null,ob.getTestSuiteName(),ob.getSuiteRunName(),ob.getAppModuleName());
					om.setTestId(ob.getExternalId());
					egea.getVerbose().reportMsg(thisMethod + " => testRunId=" + OctaneBean.getIdRun());
					om.setTestRunId(OctaneBean.getIdRun());
					idDefecto = om.reportaDefecto(ob.getTitulo(), trazas, datos,rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Alm Octane. idDefecto=" + idDefecto);

					/** Vinculo del defecto al caso de prueba */
					if(gestorCP.equals("ALM / OCTANE")) {
						egea.getVerbose().reportMsg(thisMethod + " => gestor de CPs es Alm Octane. Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}					
				} else if(gestorBugs.equals("JIRA - CLOUD")) {
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Jira Cloud...");
					String gestorCP = egea.getGestorCPs();
					JiraCloudBean jcb= new JiraCloudBean(egea,nombreScript);
					JiraCloudManager jcm = new JiraCloudManager(egea, jcb.getUrl(), jcb.getUser(), jcb.getPass(), jcb.getProyecto());
					idDefecto = jcm.reportaDefecto(jcb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Jira. idDefecto=" + idDefecto);
					/** Vinculo del defecto al caso de prueba */
					if(gestorCP.equals("XRAY - CLOUD")) {
						egea.getVerbose().reportMsg(thisMethod + " => gestor de CPs es " + gestorCP + ". Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}
				}
			} else if (evitarDuplicidad.equalsIgnoreCase("S") && gestorBugs != null && !estado) {
				String idPlanif =contexto.getIdPlanificacion();
				String idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
				String nombreProyecto = InfoProvider.getNombreProyecto(egea);
				String externalId = InfoProvider.getExternalIdCP(egea, nombreScript, idInterno, idTestPlan, nombreProyecto);
				String gest = gestorBugs.replaceAll(" ", "+");
				egea.getVerbose().reportMsg(thisMethod + " => consultando en Teckel los defectos asociados al caso de prueba...");
				String listaDefectos = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() +
					egea.getConfiguracion().getEndpointEgea() + "?s=checkDefectoBD&idPlanif=" + idPlanif + "&gestor=" + gest + "&nombreCP=" + nombreScript + "&externalID=" + externalId);
				String[] allIdDefectos = listaDefectos.split(";");
				idDefecto = allIdDefectos[0];
			}
			if (egea.getModo().equals("CF") && !idDefecto.equals("")) {
				egea.getVerbose().reportMsg(thisMethod + " => modo CF. Se va a reflejar la informacion del defecto en Teckel...");
				doReportaDefectoBD(egea, idDefecto, nombreScript, idInterno, trazas, gestorBugs);
				egea.getVerbose().reportMsg(thisMethod + " => informacion del defecto guardada en Teckel. idDefecto=" + idDefecto);
			}
			/** Vinculo del defecto al caso de prueba */
			if (egea.getModo().equals("CF") && !vinculado) {
				String gestorCP = egea.getGestorCPs();
				if(gestorCP.equals("ZEPHYR")) {
					egea.getVerbose().reportMsg(thisMethod + " => se va a realizar el vinculo del defecto al caso de prueba de Zephyr");
					linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
				}else if (gestorCP.equals("ALM / OCTANE")) {
					egea.getVerbose().reportMsg(thisMethod + " => se va a realizar el vinculo del defecto al caso de prueba de Alm Octane");
					linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idDefecto;			
	}

	public static void reportaResultadoStep(EgeaCom egea, String gestorCPs, String nombreScript, int ordenStep, String trazas, String resultado) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." +  new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => gestorCPs=" + gestorCPs + " - nombreScript=" + nombreScript + " - resultado=" + resultado + " - trazas(acortado)=" + trazas.substring(0, (trazas.length()>25)?25:trazas.length()));	
		try {
			if (gestorCPs != null) {
				String rutaEvidencias = egea.getPropiedad("RUTAEVIDENCIASNODO", egea.getContexto().getIdConfiguracion());
				rutaEvidencias = rutaEvidencias + File.separator + egea.getContexto().getIdPlanificacion() + File.separator + nombreScript;
				if (gestorCPs.equals("TESTLINK")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Testlink...");
				} else if (gestorCPs.equals("ZEPHYR")) {
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte a Zephyr...");
					ZephyrBean zb = new ZephyrBean(egea, nombreScript);
					ZephyrManager zp = new ZephyrManager(egea,zb.getUrlZephyr(), zb.getUserZephyr(), zb.getPassZephyr(),zb.getProyecto(), zb.getCiclo(), zb.getVersion(), zb.getFolder());
					String testCaseId = egea.getExternalIdCP(nombreScript, zp.getZpIdCiclo());
					zp.reportaStep(testCaseId, ordenStep, resultado);
					egea.getVerbose().reportMsg(thisMethod + " => reporte a Zephyr enviado");
				} else if (gestorCPs.equals("ALM / QC")) {
				} else if(gestorCPs.equals("AZURE DEVOPS")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Azure DevOps...");
				} else if (gestorCPs.equals("ALM / OCTANE")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Alm Octane...");
				}else if(gestorCPs.equals("XRAY - SERVER")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Xray Server...");
					//TODO aqui enviar el reporte a Xray
					egea.getVerbose().reportMsg(thisMethod + " => reporte a Xray Server enviado");
				}
				else if(gestorCPs.equals("XRAY - CLOUD")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Xray Cloud...");
					//TODO aqui enviar el reporte a Xray Cloud
					egea.getVerbose().reportMsg(thisMethod + " => reporte a Xray Cloud enviado");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	public static void reportResultadoStep(EgeaCom egea, String gestorCPs, String nombreScript, String idInterno, int ordenStep, String trazas, String resultado) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." +  new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => gestorCPs=" + gestorCPs + " - nombreScript=" + nombreScript + " - resultado=" + resultado + " - trazas(acortado)=" + trazas.substring(0, (trazas.length()>25)?25:trazas.length()));	
		try {
			if (gestorCPs != null) {
				String idTestPlan=InfoProvider.getIdTestPlanPlanificacion(egea);
				String nombreProyecto=InfoProvider.getNombreProyecto(egea);
				String externalId = InfoProvider.getExternalIdCP(egea, nombreScript, idInterno, idTestPlan, nombreProyecto);
				String rutaEvidencias = egea.getPropiedad("RUTAEVIDENCIASNODO", egea.getContexto().getIdConfiguracion());
				rutaEvidencias = rutaEvidencias + File.separator + egea.getContexto().getIdPlanificacion() + File.separator + nombreScript;
				if (gestorCPs.equals("TESTLINK")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Testlink...");
				} else if (gestorCPs.equals("ZEPHYR")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Zephyr...");
					ZephyrBean zb = new ZephyrBean(egea, nombreScript);
					ZephyrManager zp = new ZephyrManager(egea,zb.getUrlZephyr(), zb.getUserZephyr(), zb.getPassZephyr(),zb.getProyecto(), zb.getCiclo(), zb.getVersion(), zb.getFolder());
					zp.reportaStep(externalId, ordenStep, resultado);
				} else if (gestorCPs.equals("ALM / QC")) {
				} else if(gestorCPs.equals("AZURE DEVOPS")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Azure DevOps...");
				} else if (gestorCPs.equals("ALM / OCTANE")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Alm Octane...");
				} else if(gestorCPs.equals("XRAY - SERVER")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Xray Server...");
					//TODO aqui enviar el reporte a Xray
				} else if(gestorCPs.equals("XRAY - CLOUD")) {
					egea.getVerbose().reportMsg(thisMethod + " => funcionalidad pendiente de implementacion para Xray Cloud...");
					//TODO aqui enviar el reporte a Xray Cloud
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 	
	}}
