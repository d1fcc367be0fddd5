package util.report;
import com.Contexto;
import com.EgeaCom;
import java.util.Arrays;

import tools.azure.AzureManager;
import tools.jira.JiraManager;
import tools.mantis.MantisManager;
import tools.octane.OctaneManager;
import tools.xray.XrayServerManager;
import tools.xray_cloud.XrayCloudManager;
import tools.zephyr.ZephyrManager;

import util.report.beans.AzureDevopsBean;
import util.report.beans.JiraBean;
import util.report.beans.MantisBean;
import util.report.beans.OctaneBean;
import util.report.beans.XrayCloudBean;
import util.report.beans.XrayServerBean;
import util.report.beans.ZephyrBean;

public class Report {
	
	public static boolean checkDefectoBD(EgeaCom egea, String estadoDefecto, String nombreScript,
			String idInterno, String gestorBugs, String[] allStatus) throws Exception {
		
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() +
				"." + new Throwable().getStackTrace()[0].getMethodName();
		
		egea.getVerbose().reportMsg(thisMethod + " => estadoDefecto=" + estadoDefecto +
				" - nombreScript=" + nombreScript + " - gestorBugs=" + gestorBugs + " - allStatus[]=" + Arrays.toString(allStatus));
		
		Contexto contexto = egea.getContexto();
		
		egea.getVerbose().reportMsg(thisMethod + " => recuperando informacion del contexto...");
		
		String idPlanif = contexto.getIdPlanificacion();
		String idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
		String nombreProyecto = InfoProvider.getNombreProyecto(egea);
		
		String externalId = InfoProvider.getExternalIdCP(egea, nombreScript, idInterno, idTestPlan, nombreProyecto);
		
		String gest = gestorBugs.replaceAll(" ", "+");
		
		egea.getVerbose().reportMsg(thisMethod + " => consultando en Teckel los defectos asociados al caso de prueba...");
		
		String idDefecto = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor()
				+ ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() +
				"?s=checkDefectoBD" + "&idPlanif=" + idPlanif +"&gestor=" + gest + "&nombreCP=" + nombreScript + "&externalID=" + externalId);
		
		String estado = "";
		
		String[] allIdDefectos = idDefecto.split(";");
		
		
		egea.getVerbose().reportMsg(thisMethod + " => relacion de defectos asociados al caso de prueba registrados en Teckel: " + Arrays.toString(allIdDefectos));
		
		boolean[] crearIssue = null;
		
		if(!idDefecto.isEmpty())
			crearIssue = new boolean[allIdDefectos.length];
		
		
		int numTrazasBD = 0;
		int numTrazasGestor = 0;
		
		for (int i = 0; i < allIdDefectos.length; i++) {
			
			boolean igual = false;
			
			if(!idDefecto.isEmpty()) {
			
				if(gestorBugs.equals("MANTIS")) {
				
					egea.getVerbose().reportMsg(thisMethod + " => consultando en Mantis el estado del defecto=" + allIdDefectos[i]);
					
					MantisBean mb = new MantisBean(egea ,nombreScript);
					MantisManager mt = new MantisManager(egea, mb.getUrl(), mb.getUser(), mb.getPass(), mb.getProyecto());
										
					estado = mt.getStatusIssue(allIdDefectos[i]);
					
					if(estado.equals(""))
					{
						estado = allStatus[0];
						numTrazasGestor = -1;
					}
					else
						numTrazasGestor = mt.getCountDescriptionIssue(allIdDefectos[i]);
					
					egea.getVerbose().reportMsg(thisMethod + " => estado=" + estado);
					
					numTrazasBD = InfoProvider.getCountTrazasDB(egea, idInterno, idPlanif, nombreScript);
				}
				else if(gestorBugs.equals("JIRA"))
				{
					egea.getVerbose().reportMsg(thisMethod + " => consultando en Jira el estado del defecto=" + allIdDefectos[i]);
					
					JiraBean jb = new JiraBean(egea ,nombreScript);
					JiraManager jr = new JiraManager(egea, jb.getUrl(), jb.getUser(), jb.getPass(), jb.getProyecto());
					
					try
					{
						estado = jr.getStatusIssue(allIdDefectos[i]);
						
						numTrazasGestor = jr.getCountDescriptionIssue(allIdDefectos[i]);
					}
					catch(Exception e)
					{
						estado = allStatus[0];
						numTrazasGestor = -1;
					
					}
					
					egea.getVerbose().reportMsg(thisMethod + " => estado=" + estado);
					
					numTrazasBD = InfoProvider.getCountTrazasDB(egea, idInterno, idPlanif, nombreScript);
				}
				else if(gestorBugs.equals("ALM / QC")) 
				{
					// ALM / QC: no se consulta el estado
				}
				else if(gestorBugs.equals("TECKEL")) 
				{
					egea.getVerbose().reportMsg(thisMethod + " => consultando en Teckel el estado del defecto=" + allIdDefectos[i]);

					estado = getStatusIssueTeckel(egea, allIdDefectos[i]);
					
					egea.getVerbose().reportMsg(thisMethod + " => estado=" + estado);
				}
				else if(gestorBugs.equals("AZURE DEVOPS")) 
				{
					egea.getVerbose().reportMsg(thisMethod + " => consultando en Azure Devops el estado del defecto=" + allIdDefectos[i]);

					AzureDevopsBean azb = new AzureDevopsBean(egea, nombreScript);
					AzureManager az = new AzureManager(egea, azb.getUrlDefecto(), azb.getUserDefecto(), azb.getTokenDefecto(), azb.getProyectoDefecto(), azb.getIdTestPlan(), azb.getIdRun());
					
					try {
					
						estado = az.getStatusIssue(allIdDefectos[i]);
						
						numTrazasGestor = az.getCountDescriptionIssue(allIdDefectos[i]);
						
					} catch (Exception e)
					{
						estado = allStatus[0];
						numTrazasGestor = -1;
					}
					
					egea.getVerbose().reportMsg(thisMethod + " => estado=" + estado);
					
					numTrazasBD = InfoProvider.getCountTrazasDB(egea, idInterno, idPlanif, nombreScript);

				}		
				else if(gestorBugs.equals("ALM / OCTANE")) 
				{
					egea.getVerbose().reportMsg(thisMethod + " => consultando en Alm Octane el estado del defecto=" + allIdDefectos[i]);

					OctaneBean ob = new OctaneBean(egea, nombreScript);
					OctaneManager om = new OctaneManager(egea, ob.getUrlDefecto(), ob.getClientIdDefecto(), ob.getClientSecretDefecto(), ob.getSharedSpaceIdDefecto(), ob.getWorkspaceIdDefecto(), null, null, null, ob.getAppModuleNameDefecto());
					
					try {
									
						estado = om.getStatusIssue(allIdDefectos[i]);
						numTrazasGestor = om.getCountDescriptionIssue(allIdDefectos[i]);

					} catch(Exception e) {
						
						estado = allStatus[0];
						numTrazasGestor = -1;
					}
					
					egea.getVerbose().reportMsg(thisMethod + " => estado=" + estado);
					
					numTrazasBD = InfoProvider.getCountTrazasDB(egea, idInterno, idPlanif, nombreScript);
				}
				
				for (int j = 0; j < allStatus.length; j++) {
					
					egea.getVerbose().reportMsg(thisMethod + " => allStatus[" + j + "]=" + allStatus[j]);
					
					egea.getVerbose().reportMsg(thisMethod + " => estado=" + estado);

					if(allStatus[j].equalsIgnoreCase(estado)) {
					
						igual = true;

						egea.getVerbose().reportMsg(thisMethod + " => sincronizando informacion entre Teckel y la herramienta de gestion de defectos...");
						
						updateDefectoBD(egea, nombreScript ,idInterno, allIdDefectos[i]);
					}
					
					
				}
				
				if(numTrazasBD != numTrazasGestor)
				{
				
					String trazasBD = egea.getTrazaLog(nombreScript, idInterno);
					
					egea.getVerbose().reportMsg(thisMethod + " => trazasBD=" + trazasBD);
					
					if(trazasBD != null && trazasBD.length() > 0)
					{
						String[] trazasBDSplit = trazasBD.split("\n");
						
						numTrazasBD = trazasBDSplit.length;
					}
					else
					{
						egea.getVerbose().reportMsg(thisMethod + " => sin trazas en la base de datos");
					}
				
				}
				
				//Creamos la variable booleana que si es false creamos el defecto si es true, el defecto ya esta creado y no es necesario.
				
				if(!idDefecto.isEmpty() && (numTrazasGestor != numTrazasBD) && igual) {
					
					crearIssue[i] = true;

				} else if((!igual && (numTrazasGestor != numTrazasBD))) {
					
					crearIssue[i] = true;
					
				} else if(igual && numTrazasGestor == numTrazasBD) {
					
					crearIssue[i] = true;
					
				} else 
					crearIssue[i] = false;

			}
		}
		
		
		boolean res = true;
		
		if(crearIssue != null) {
			
			for (int i = 0; i < crearIssue.length; i++) {

				if(crearIssue[i] == false)
					res = false;
			}
			
			
			return res;
		}
		
		return res;
	}
	
	public static void updateDefectoBD(EgeaCom egea, String nombreScript, String idDefecto) throws Exception {
		
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() +
				"." + new Throwable().getStackTrace()[0].getMethodName();
		
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idDefecto=" + idDefecto);
				
		Contexto contexto = egea.getContexto();
		
		egea.getVerbose().reportMsg(thisMethod + " => recuperando informacion de la planificacion...");
		
		String idPlanif = contexto.getIdPlanificacion();
		String idTestPlan = "";
		
		idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
		
		String nombreProyecto = InfoProvider.getNombreProyecto(egea);
		
		String externalId = InfoProvider.getExternalIdCP(egea, nombreScript, idTestPlan, nombreProyecto);
		
		egea.getVerbose().reportMsg(thisMethod + " => idPlanificacion=" + idPlanif + " - idTestPlan=" + idTestPlan + " - nombreProyecto=" + nombreProyecto + " - externalId=" + externalId);

		egea.getVerbose().reportMsg(thisMethod + " => enviando informacion a Teckel...");
		
		egea.getHttp().get("http://" + egea.getConfiguracion().getServidor()
				+ ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() +
				"?s=updateEstadoDefectoBD" + "&idPlanif=" + idPlanif +"&nombreCP=" + nombreScript + "&externalID=" + externalId + "&idDef=" + idDefecto);
		
		egea.getVerbose().reportMsg(thisMethod + " => informacion enviada");

	}
	
	public static void updateDefectoBD(EgeaCom egea, String nombreScript, String idInterno, String idDefecto) throws Exception {
		
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() +
				"." + new Throwable().getStackTrace()[0].getMethodName();
		
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idDefecto=" + idDefecto);
				
		Contexto contexto = egea.getContexto();
		
		egea.getVerbose().reportMsg(thisMethod + " => recuperando informacion de la planificacion...");
				
		String idPlanif = contexto.getIdPlanificacion();
		String idTestPlan = "";
		
		idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
		
		String nombreProyecto = InfoProvider.getNombreProyecto(egea);
		
		String externalId = InfoProvider.getExternalIdCP(egea, nombreScript, idInterno, idTestPlan, nombreProyecto);
		
		egea.getVerbose().reportMsg(thisMethod + " => idPlanificacion=" + idPlanif + " - idTestPlan=" + idTestPlan + " - nombreProyecto=" + nombreProyecto + " - externalId=" + externalId + " - idInterno=" + idInterno);

		egea.getVerbose().reportMsg(thisMethod + " => enviando informacion a Teckel...");
		
		egea.getHttp().get("http://" + egea.getConfiguracion().getServidor()
				+ ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() +
				"?s=updateEstadoDefectoBD" + "&idPlanif=" + idPlanif +"&nombreCP=" + nombreScript + "&externalID=" + externalId + "&idDef=" + idDefecto);
		
		egea.getVerbose().reportMsg(thisMethod + " => informacion enviada");

	}
	
	public static void linkIssueToTestExecution(EgeaCom egea, String nombreScript, String idDefecto, String gestorBugs) throws Exception {
		
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() +
				"." + new Throwable().getStackTrace()[0].getMethodName();
		
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idDefecto=" + idDefecto + " - gestorBugs=" + gestorBugs);

		String gestor = gestorBugs;
		
		switch(gestor) {
		
			case "JIRA":
				
				String gestorCPs = egea.getGestorCPs();
			
				switch(gestorCPs) {
				
				case "ZEPHYR":
					
					ZephyrBean zb = new ZephyrBean(egea,nombreScript);
					ZephyrManager zp = new ZephyrManager(egea, zb.getUrlZephyr(), zb.getUserZephyr(), zb.getPassZephyr(), zb.getProyecto(), zb.getCiclo(), zb.getVersion(), zb.getFolder());
					
					String idCP = InfoProvider.getExternalIdCP(egea, nombreScript, zb.getCiclo(), zb.getProyecto());
					
					zp.linkIssueToTest(idDefecto, idCP);
					
					break;
					
				case "XRAY - SERVER":
					
					XrayServerBean xsb = new XrayServerBean(egea, nombreScript);
					XrayServerManager xsm = new XrayServerManager(egea, xsb.getUrl(), xsb.getUser(), xsb.getPass(), xsb.getProjectName(), xsb.getTestPlanName(), xsb.getTestExecutionName());
					
					String testCaseId = egea.getExternalIdCP(nombreScript, xsb.getTestPlanId());
					
					xsm.apiLinkDefectToTest(testCaseId, idDefecto);
					
					break;
					
				default:
					
					break;
						
				}
				
				break;
			
			case "JIRA - CLOUD":
				
				XrayCloudBean xcb = new XrayCloudBean(egea, nombreScript);
				XrayCloudManager xcm = new XrayCloudManager(egea, xcb.getClientId(), xcb.getClientSecret(), xcb.getProjectName(), xcb.getTestPlanName(), xcb.getTestExecutionName());
				
				String testCaseId = egea.getExternalIdCP(nombreScript, xcb.getTestPlanId());
				
				xcm.apiLinkDefectToTest(testCaseId, idDefecto);

				break;		
				
			case "ALM / OCTANE":
				
				OctaneBean ob = new OctaneBean(egea, nombreScript);
				OctaneManager om = new OctaneManager(egea, ob.getUrlDefecto(), ob.getClientIdDefecto(), ob.getClientSecretDefecto(), ob.getSharedSpaceIdDefecto(), ob.getWorkspaceIdDefecto(), null, ob.getTestSuiteName(), ob.getSuiteRunName(), ob.getAppModuleName());
				
				om.setTestId(ob.getExternalId());
				
				om.setTestRunId(OctaneBean.getIdRun());
				
				om.linkDefectToTests(idDefecto, om.getTestSuiteId(), ob.getExternalId());

				om.linkDefectToRuns(idDefecto, om.getSuiteRunId(), OctaneBean.getIdRun());
				
				break;
				
			default:
				
				egea.getVerbose().reportMsg(thisMethod + " => la herramienta de gestion de defectos no permite enlaces. No se realiza ninguna accion");
				
				break;
		}
	}
	
	public static void linkIssueToStep(EgeaCom egea, String nombreScript, String idDefecto, int numeroStep, String gestorBugs) throws Exception {
		
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() +
				"." + new Throwable().getStackTrace()[0].getMethodName();
		
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idDefecto=" + idDefecto + " - gestorBugs=" + gestorBugs);

		String gestor = gestorBugs;
		
		switch(gestor) {
		
			case "JIRA":
				
				String gestorCPs = egea.getGestorCPs();
			
				switch(gestorCPs) {
				
				case "ZEPHYR":
					
					ZephyrBean zb = new ZephyrBean(egea,nombreScript);
					ZephyrManager zp = new ZephyrManager(egea, zb.getUrlZephyr(), zb.getUserZephyr(), zb.getPassZephyr(), zb.getProyecto(), zb.getCiclo(), zb.getVersion(), zb.getFolder());
					
					String idCP = InfoProvider.getExternalIdCP(egea, nombreScript, zb.getCiclo(), zb.getProyecto());
					
					zp.linkIssueToStep(idDefecto, idCP,numeroStep);
					
					 break;
					 
				case "XRAY - SERVER":
 
					 break;
					
				default:
					
					 break;
				}
				
				break;
			
			case "JIRA - CLOUD":

				
				break;		
				
			case "ALM / OCTANE":
				
				break;
				
			default:
				
				egea.getVerbose().reportMsg(thisMethod + " => la herramienta de gestion de defectos no permite enlaces. No se realiza ninguna accion");
				
				break;
		}
		
	}

}
