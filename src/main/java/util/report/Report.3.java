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
import tools.testlink.TestLinkManager;
import tools.xray.XrayServerManager;
import tools.xray_cloud.XrayCloudManager;
import tools.zephyr.ZephyrManager;

import util.report.beans.AzureDevopsBean;
import util.report.beans.JiraBean;
import util.report.beans.JiraCloudBean;
import util.report.beans.MantisBean;
import util.report.beans.OctaneBean;
import util.report.beans.TestlinkBean;
import util.report.beans.XrayCloudBean;
import util.report.beans.XrayServerBean;
import util.report.beans.ZephyrBean;

public class Report {	
	private static String bugId;
		
	/**
	* Sends the result of a test case to the configured CP manager.
	* The connection with each CP manager is managed by its own classes and API.
	* Errors are printed and not propagated.
	* 
	* @param egea                           EGEA instance.
	* @param gestorCPs                      CP manager to which the result is sent.
	* @param nombreScript                    Name of the script through which you want to forward the result.
	* @param idInterno							Internal ID of the test case to which to report the result.
	* @param trazas							Execution logs.
	* @param resultado							Result of the execution.
	*/
	public static void reportResultadoCP(EgeaCom egea, String gestorCPs, String nombreScript, String idInterno, String trazas, String resultado) throws Exception{		
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => gestorCPs=" + gestorCPs + " - nombreScript=" +  nombreScript + " - resultado=" + resultado + " - trazas(acortado)=" + trazas.substring(0, (trazas.length() > 25) ? 25 : trazas.length()));

		try {
			if(gestorCPs != null){		
				String idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
				String nombreProyecto = InfoProvider.getNombreProyecto(egea);
				String externalId = InfoProvider.getExternalIdCP(egea, nombreScript, idInterno, idTestPlan, nombreProyecto);
				String rutaEvidencias = egea.getPropiedad("RUTAEVIDENCIASNODO", egea.getContexto().getIdConfiguracion());
				rutaEvidencias = rutaEvidencias + File.separator + egea.getContexto().getIdPlanificacion() + File.separator + nombreScript;
				
				if(gestorCPs.equals("TESTLINK")){
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte a Testlink...");
					TestlinkBean tb = new TestlinkBean(egea, nombreScript);
					TestLinkManager tl = new TestLinkManager(egea, tb.getUrl(), tb.getApiKey(), tb.getProyecto(), tb.getTestPlan(), tb.getBuild());
					tl.reportaResultado(externalId, trazas, resultado, rutaEvidencias, bugId);
					egea.getVerbose().reportMsg(thisMethod + " => reporte a Testlink enviado");

				}else if(gestorCPs.equals("ZEPHYR")){		
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte a Zephyr...");
					ZephyrBean zb = new ZephyrBean(egea, nombreScript);
					ZephyrManager zp = new ZephyrManager(egea, zb.getUrlZephyr(), zb.getUserZephyr(), zb.getPassZephyr(), zb.getProyecto(), zb.getCiclo(), zb.getVersion(), zb.getFolder());
					zp.reportaResultado(externalId, trazas, resultado, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => reporte a Zephyr enviado");
					
				}else if(gestorCPs.equals("ALM / QC")){
					
		        }else if(gestorCPs.equals("AZURE DEVOPS")){
		        	egea.getVerbose().reportMsg(thisMethod + " => realizando reporte a Azure DevOps...");
		        	AzureDevopsBean azb = new AzureDevopsBean(egea, nombreScript);
		        	AzureManager az = new AzureManager(egea, azb.getUrl(), azb.getUser(), azb.getToken(), azb.getProyecto(), azb.getTestPlan(), azb.getIdRun());
		        	String testCaseId = egea.getExternalIdCP(nombreScript, az.getAzureIdTestPlan());
		        	az.reportaResultado(testCaseId, trazas, resultado, rutaEvidencias, bugId);
		        	egea.getVerbose().reportMsg(thisMethod + " => reporte a Azure DevOps enviado");
		        	
		        }else if(gestorCPs.equals("ALM / OCTANE")){
		        	egea.getVerbose().reportMsg(thisMethod + " => realizando reporte a Alm Octane...");
		        	OctaneBean ob = new OctaneBean(egea, nombreScript);
		        	OctaneManager om = new OctaneManager(egea, ob.getUrl(), ob.getClientId(), ob.getClientSecret(), ob.getSharedSpaceId(), ob.getWorkspaceId(), ob.getReleaseId(),ob.getTestSuiteName() , ob.getSuiteRunName(), ob.getAppModuleName());
		        	String testCaseId = egea.getExternalIdCP(nombreScript, om.getTestSuiteId());
		        	om.reportaResultado(testCaseId, trazas, resultado, rutaEvidencias, bugId);
		        	//Guardamos en las variables globales el id del run de ALM/OCTANE
		        	OctaneBean.setIdRun(om.getTestRunId());
		        	egea.getVerbose().reportMsg(thisMethod + " => reporte a Alm Octane enviado");
		        	
		        } else if(gestorCPs.equals("XRAY - SERVER")) {
		        	egea.getVerbose().reportMsg(thisMethod + " => realizando reporte a Xray Server...");
		        	XrayServerBean xsb = new XrayServerBean(egea, nombreScript);
		        	XrayServerManager xsm = new XrayServerManager(egea, xsb.getUrl(), xsb.getUser(), xsb.getPass(), xsb.getProjectName(), xsb.getTestPlanName(), xsb.getTestExecutionName());
		        	String testCaseId = egea.getExternalIdCP(nombreScript, xsb.getTestPlanId());
		        	xsm.reportaResultado(testCaseId, trazas, resultado, rutaEvidencias, bugId);
		        	egea.getVerbose().reportMsg(thisMethod + " => reporte a Xray Server enviado");
		        	
		        } else if(gestorCPs.equals("XRAY - CLOUD")) {
		        	egea.getVerbose().reportMsg(thisMethod + " => realizando reporte a Xray Cloud...");	
		        	XrayCloudBean xcb = new XrayCloudBean(egea, nombreScript);
		        	XrayCloudManager xcm = new XrayCloudManager(egea, xcb.getClientId(), xcb.getClientSecret(), xcb.getProjectName(), xcb.getTestPlanName(), xcb.getTestExecutionName());
		        	String testCaseId = egea.getExternalIdCP(nombreScript, xcb.getTestPlanId());
		        	xcm.reportaResultado(testCaseId, trazas, resultado, rutaEvidencias, bugId);
		        	egea.getVerbose().reportMsg(thisMethod + " => reporte a Xray Cloud enviado");		        	
		        }
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	* Reports a defect to the configured bug manager, or, when duplicates are checked and the
	* defect already exists, takes its id from Teckel. In mode 'CF' the defect is also stored
	* in Teckel and linked to the test case when needed.
	* 
	* @param egea                   	EGEA instance.
	* @param gestorBugs					Bug manager to which the defect is reported.
	* @param nombreScript                    	Name of the script through which you want to forward the bug.
	* @param trazas			Body of the defect.
	* @param categoriaBug						Type of defect.
	* @param datos							Data related to the defect.
	* @return id of the defect, or an empty string if none was obtained.
	*/
	public static String reportResultadoBug(EgeaCom egea, String gestorBugs, String nombreScript, String trazas, String categoriaBug, HashMap<String, String> datos) throws Exception{	
		
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => gestorBugs=" + gestorBugs + " - nombreScript=" +  nombreScript + " - categoriaBug=" + categoriaBug + " - trazas(acortado)=" + trazas.substring(0, (trazas.length() > 25) ? 25 : trazas.length()));
		String idDefecto = "";
		try {		
			Contexto contexto = egea.getContexto();
			String rutaEvidencias = egea.getPropiedad("RUTAEVIDENCIASNODO", egea.getContexto().getIdConfiguracion());
			rutaEvidencias = rutaEvidencias + File.separator + egea.getContexto().getIdPlanificacion() + File.separator +  nombreScript;
			String evitarDuplicidad = "";
			String estadoDefecto = "";
			boolean estado = true;
			
			//En caso de modoCF, se comprueba que no exista el mismo defecto ya en Teckel, si es asi, no se forwardea a BT y se actualiza teckel con los nuevos datos.
			if(egea.getModo().equals("CF")){
				//Para evitar la duplicidad del defecto
				evitarDuplicidad = egea.getPropiedad("CHKDUPLICIDADBUG", contexto.getIdConfiguracion());
				estadoDefecto = egea.getPropiedad("BUGSTATUS_OBSOLETO", contexto.getIdConfiguracion());
				String allStatus[] = estadoDefecto.split(";");
				
				if(evitarDuplicidad.equalsIgnoreCase("S")){
					egea.getVerbose().reportMsg(thisMethod + " => evitar duplicidad de defectos activado. Comprobando existencia y estado del defecto en " + gestorBugs + "...");
					estado = checkDefectoBD(egea, estadoDefecto, nombreScript, gestorBugs, allStatus);
				}			
			}
			
			Boolean vinculado = false;
			
			if(evitarDuplicidad.equalsIgnoreCase("S") && gestorBugs != null && estado || evitarDuplicidad.equalsIgnoreCase("N") && gestorBugs != null || evitarDuplicidad.isEmpty() && gestorBugs != null){
				
				if(gestorBugs.equals("MANTIS")){
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Mantis...");			
					MantisBean mb = new MantisBean(egea, nombreScript);
					MantisManager mt = new MantisManager(egea, mb.getUrl(), mb.getUser(), mb.getPass(), mb.getProyecto());
					idDefecto = mt.reportaDefecto(mb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Mantis. idDefecto=" + idDefecto);
						
				}else if(gestorBugs.equals("JIRA")) {
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Jira...");			
					String gestorCP = egea.getGestorCPs();		
					JiraBean jb = new JiraBean(egea, nombreScript);
					JiraManager jr = new JiraManager(egea, jb.getUrl(), jb.getUser(), jb.getPass(), jb.getProyecto());
					idDefecto = jr.reportaDefecto(jb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Jira. idDefecto=" + idDefecto);		
					

					//Si el gestor de CPs es ZEPHYR o XRAY - SERVER, se va a proceder a vincular el defecto al caso de prueba
					if(gestorCP.equals("ZEPHYR") || gestorCP.equals("XRAY - SERVER")){
						egea.getVerbose().reportMsg(thisMethod + " => gestor de CPs es "+gestorCP+". Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}
					
				}else if(gestorBugs.equals("ALM / QC")){
					
				}else if(gestorBugs.equals("TECKEL")){
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Teckel...");
					idDefecto = reportaDefectoTeckel(egea, nombreScript, trazas, rutaEvidencias, gestorBugs);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Teckel. idDefecto=" + idDefecto);

				}else if(gestorBugs.equals("AZURE DEVOPS")){
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Azure DevOps...");
					AzureDevopsBean azb = new AzureDevopsBean(egea, nombreScript);
					AzureManager azr = new AzureManager(egea, azb.getUrlDefecto(), azb.getUserDefecto(), azb.getTokenDefecto(), azb.getProyectoDefecto(), azb.getTestPlan(), azb.getIdRun());
					idDefecto = azr.reportaDefecto(azb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Azure DevOps. idDefecto=" + idDefecto);		
					
				}else if(gestorBugs.equals("ALM / OCTANE")){
					//Crea el defecto en Alm Octane
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Alm Octane...");			
					String gestorCP = egea.getGestorCPs();
					OctaneBean ob = new OctaneBean(egea, nombreScript);
					OctaneManager om = new OctaneManager(egea, ob.getUrlDefecto(), ob.getClientIdDefecto(), ob.getClientSecretDefecto(), ob.getSharedSpaceIdDefecto(), ob.getWorkspaceIdDefecto(),null,null , null,ob.getAppModuleNameDefecto());
					idDefecto = om.reportaDefecto(ob.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Alm Octane. idDefecto=" + idDefecto);
					//Si el gestor es OCTANE, se va a proceder a vincular el defecto al caso de prueba
					if(gestorCP.equals("ALM / OCTANE")){
						egea.getVerbose().reportMsg(thisMethod + " => gestor de CPs es Alm Octane. Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}
					
				} else if(gestorBugs.equals("JIRA - CLOUD")) {
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Jira Cloud...");			
					String gestorCP = egea.getGestorCPs();
					JiraCloudBean jcb = new JiraCloudBean(egea, nombreScript);
					JiraCloudManager jcm = new JiraCloudManager(egea, jcb.getUrl(), jcb.getUser(), jcb.getPass(), jcb.getProyecto());
					idDefecto = jcm.reportaDefecto(jcb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Jira. idDefecto=" + idDefecto);
					
					//Si el gestor es XRAY-CLOUD, se va a proceder a vincular el defecto al caso de prueba
					if(gestorCP.equals("XRAY - CLOUD")){
						egea.getVerbose().reportMsg(thisMethod + " => gestor de CPs es "+gestorCP+". Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}
				}
				
			}else if(evitarDuplicidad.equalsIgnoreCase("S") && gestorBugs != null && !estado){
				
				//Parametros necesarios para la identificación del defecto
				String idPlanif = contexto.getIdPlanificacion();
				String idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
				String nombreProyecto = InfoProvider.getNombreProyecto(egea);
				String externalId = InfoProvider.getExternalIdCP(egea, nombreScript, idTestPlan, nombreProyecto);
				String gest = gestorBugs.replaceAll(" ", "+");
			
				egea.getVerbose().reportMsg(thisMethod + " => consultando en Teckel los defectos asociados al caso de prueba...");
				String listaDefectos = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=checkDefectoBD&idPlanif=" + idPlanif + "&gestor=" + gest + "&nombreCP=" + nombreScript + "&externalID=" + externalId);
				String allIdDefectos[] = listaDefectos.split(";");
				idDefecto = allIdDefectos[0];
										
			}
							
			//Se reflejará la información del defecto en la base de datos de Teckel.
			if(egea.getModo().equals("CF") && !idDefecto.equals("")){
				egea.getVerbose().reportMsg(thisMethod + " => modo CF. Se va a reflejar la informacion del defecto en Teckel...");
				doReportaDefectoBD(egea, idDefecto, nombreScript, trazas, gestorBugs);
				egea.getVerbose().reportMsg(thisMethod + " => informacion del defecto guardada en Teckel. idDefecto=" + idDefecto);
			}
			
			// Enlaza el defecto con la ejecución de Zephyr o de Alm Octane, si no se enlazó ya antes
			if(egea.getModo().equals("CF") && !vinculado){
				String gestorCP = egea.getGestorCPs();
				if(gestorCP.equals("ZEPHYR")){
					egea.getVerbose().reportMsg(thisMethod + " => se va a realizar el vinculo del defecto al caso de prueba de Zephyr");
					linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);

				}else if(gestorCP.equals("ALM / OCTANE")){
					egea.getVerbose().reportMsg(thisMethod + " => se va a realizar el vinculo del defecto al caso de prueba de Alm Octane");
					linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
				}
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return idDefecto;
		
	}

	
}
