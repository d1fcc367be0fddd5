package util.report;
import com.Contexto;
import com.EgeaCom;
import java.io.File;
import java.util.Arrays;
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

	// rutaEvidencias es la ruta donde estan las evidencias del script en la planificacion actual
	// datos se le pasa al gestor de defectos junto con las trazas
	
	public static String reportaStepBug(EgeaCom egea, String gestorBugs, String nombreScript, String idInterno, int ordenStep, String trazas, String categoriaBug, HashMap<String, String> datos) throws Exception {
		
		final String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName(); // nombre del metodo

		egea.getVerbose().reportMsg(thisMethod+" => gestorBugs="+gestorBugs+" - nombreScript="+nombreScript + " - categoriaBug="+categoriaBug + 
				" - trazas(acortado)="+trazas.substring(0, trazas.length()>25?25:trazas.length()));
		
		String idDefecto = "";
		try {
			Contexto contexto = egea.getContexto();
			String rutaEvidencias = egea.getPropiedad("RUTAEVIDENCIASNODO", egea.getContexto().getIdConfiguracion());
			rutaEvidencias += (File.separator)+egea.getContexto().getIdPlanificacion()+(File.separator)+nombreScript;
			
			//consulta si en la BD hay algun defecto asociado al CP proporcionado y en que estado esta
			String evitarDuplicidad = "";
			String estadoDefecto = "";
			boolean estado = true;
			if (egea.getModo().equals("CF")) {
				evitarDuplicidad = egea.getPropiedad("CHKDUPLICIDADBUG", contexto.getIdConfiguracion());
				estadoDefecto = egea.getPropiedad("BUGSTATUS_OBSOLETO", contexto.getIdConfiguracion()); // SE OBTIENE EL PARAMETRO BUGSTATUS_OBSOLETO
				String[] allStatus = estadoDefecto.split(";");
				
				if (evitarDuplicidad.equalsIgnoreCase("S")) {
					egea.getVerbose().reportMsg(thisMethod+" => evitar duplicidad de defectos activado. Comprobando existencia y estado del defecto en "+gestorBugs+"...");
					estado = checkDefectoBD(egea, estadoDefecto, nombreScript, idInterno, gestorBugs, allStatus);
				}
			}
						
			Boolean vinculado = false; 
			if (evitarDuplicidad.equalsIgnoreCase("S") && gestorBugs != null && estado || evitarDuplicidad.equalsIgnoreCase("N") && gestorBugs != null ||
					evitarDuplicidad.isEmpty() && gestorBugs != null) {
				
				if (gestorBugs.equals("MANTIS")) {
					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte de defecto a Mantis...");
					MantisBean mb = new MantisBean(egea, nombreScript);
					MantisManager mt = new MantisManager(egea, mb.getUrl(), mb.getUser(), mb.getPass(), mb.getProyecto());
					idDefecto = mt.reportaDefecto(mb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod+" => defecto creado en Mantis. idDefecto="+idDefecto);
				
				} else if (gestorBugs.equals("JIRA")) {
					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte de defecto a Jira...");
					String gestorCP = egea.getGestorCPs();
					JiraBean jb = new JiraBean(egea, nombreScript);
					JiraManager jr = new JiraManager(egea, jb.getUrl(),jb.getUser(), jb.getPass(), jb.getProyecto());
					idDefecto = jr.reportaDefecto(jb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod+" => defecto creado en Jira. idDefecto="+idDefecto);
					
					if (gestorCP.equals("ZEPHYR") || gestorCP.equals("XRAY - SERVER")) {
						egea.getVerbose().reportMsg(thisMethod+" => gestor de CPs es "+gestorCP+". Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToStep(egea, nombreScript, idDefecto, ordenStep, gestorBugs);							
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}

				} else if (gestorBugs.equals("ALM / QC")) {
					// ALM / QC: sin reporte de defecto

				} else if (gestorBugs.equals("TECKEL")){
					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte de defecto a Teckel...");
					idDefecto = reportaDefectoTeckel(egea, nombreScript, trazas, rutaEvidencias, gestorBugs);
					egea.getVerbose().reportMsg(thisMethod+" => defecto creado en Teckel. idDefecto="+idDefecto);
				
				} else if (gestorBugs.equals("AZURE DEVOPS")){
					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte de defecto a Azure DevOps...");
					AzureDevopsBean azb = new AzureDevopsBean(egea, nombreScript);
					AzureManager azr = new AzureManager(egea, azb.getUrlDefecto(),azb.getUserDefecto(), azb.getTokenDefecto(), azb.getProyectoDefecto(), azb.getTestPlan(), azb.getIdRun());
					idDefecto = azr.reportaDefecto(azb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod+" => defecto creado en Azure DevOps. idDefecto="+idDefecto);
					
				}else if (gestorBugs.equals("ALM / OCTANE")){
					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte de defecto a Alm Octane...");
					String gestorCP = egea.getGestorCPs();
					OctaneBean ob = new OctaneBean(egea, nombreScript);
					OctaneManager om = new OctaneManager(egea, ob.getUrlDefecto(), ob.getClientIdDefecto(), ob.getClientSecretDefecto(), ob.getSharedSpaceIdDefecto(), ob.getWorkspaceIdDefecto(), null, ob.getTestSuiteName(), ob.getSuiteRunName(), ob.getAppModuleName());
					om.setTestId(ob.getExternalId());
					egea.getVerbose().reportMsg(thisMethod+" => testRunId="+OctaneBean.getIdRun());
					om.setTestRunId(OctaneBean.getIdRun());
					idDefecto = om.reportaDefecto(ob.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod+" => defecto creado en Alm Octane. idDefecto="+idDefecto);
					
					if (gestorCP.equals("ALM / OCTANE")){
						egea.getVerbose().reportMsg(thisMethod+" => gestor de CPs es Alm Octane. Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}
				} else if (gestorBugs.equals("JIRA - CLOUD")){
					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte de defecto a Jira Cloud...");
					String gestorCP = egea.getGestorCPs();
					JiraCloudBean jcb = new JiraCloudBean(egea, nombreScript);
					JiraCloudManager jcm = new JiraCloudManager(egea, jcb.getUrl(), jcb.getUser(), jcb.getPass(), jcb.getProyecto());
					idDefecto = jcm.reportaDefecto(jcb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod+" => defecto creado en Jira. idDefecto="+idDefecto);
					
					if (gestorCP.equals("XRAY - CLOUD")){
						egea.getVerbose().reportMsg(thisMethod+" => gestor de CPs es "+gestorCP+". Se va a proceder a vincular el defecto al caso de prueba...");
						linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
						vinculado = true;
					}
				}
				
			} else if(evitarDuplicidad.equalsIgnoreCase("S") && gestorBugs != null && !estado){

				String idPlanif = contexto.getIdPlanificacion();
				String idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
				String nombreProyecto = InfoProvider.getNombreProyecto(egea);
				
				String externalId = InfoProvider.getExternalIdCP(egea, nombreScript, idInterno, idTestPlan, nombreProyecto);
				String gest = gestorBugs.replaceAll(" ", "+");
				egea.getVerbose().reportMsg(thisMethod+" => consultando en Teckel los defectos asociados al caso de prueba...");
				String listaDefectos = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + 
						"?s=checkDefectoBD&idPlanif="+idPlanif+"&gestor="+gest+"&nombreCP="+nombreScript+"&externalID="+externalId);
				String[] allIdDefectos = listaDefectos.split(";");
				idDefecto = allIdDefectos[0];
			}

			if (egea.getModo().equals("CF") && !idDefecto.equals("")) {
				egea.getVerbose().reportMsg(thisMethod+" => modo CF. Se va a reflejar la informacion del defecto en Teckel...");
				doReportaDefectoBD(egea,idDefecto, nombreScript, idInterno, trazas, gestorBugs);
				egea.getVerbose().reportMsg(thisMethod+" => informacion del defecto guardada en Teckel. idDefecto="+idDefecto);
			}

			if (egea.getModo().equals("CF") && !vinculado) {
				String gestorCP = egea.getGestorCPs();
				if (gestorCP.equals("ZEPHYR")) {
					egea.getVerbose().reportMsg(thisMethod+" => se va a realizar el vinculo del defecto al caso de prueba de Zephyr");
					linkIssueToStep(egea, nombreScript, idDefecto, ordenStep, gestorBugs);
					linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
				} else if (gestorCP.equals("ALM / OCTANE")) {
					egea.getVerbose().reportMsg(thisMethod+" => se va a realizar el vinculo del defecto al caso de prueba de Alm Octane");
					linkIssueToTestExecution(egea, nombreScript, idDefecto, gestorBugs);
				}
			}
			
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return idDefecto;
	}

	public static boolean checkDefectoBD(EgeaCom egea, String estadoDefecto, String nombreScript, String gestorBugs, String[] allStatus) throws Exception {
		final String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName(); // nombre del metodo

		egea.getVerbose().reportMsg(thisMethod+" => estadoDefecto="+estadoDefecto+" - nombreScript="+nombreScript+" - gestorBugs="+gestorBugs+" - allStatus[]="+Arrays.toString(allStatus));
		Contexto contexto = egea.getContexto();
		egea.getVerbose().reportMsg(thisMethod+" => recuperando informacion del contexto...");
		String idPlanif = contexto.getIdPlanificacion();
		String idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
		String nombreProyecto = InfoProvider.getNombreProyecto(egea);
		
		String externalId = InfoProvider.getExternalIdCP(egea, nombreScript, idTestPlan, nombreProyecto);
		String gest = gestorBugs.replaceAll(" ", "+");
		egea.getVerbose().reportMsg(thisMethod+" => consultando en Teckel los defectos asociados al caso de prueba...");
		String idDefecto = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea()+ "?s=checkDefectoBD&idPlanif="+idPlanif+"&gestor="+gest+"&nombreCP="+nombreScript+"&externalID="+externalId);
		String estado = "";
		String[] allIdDefectos = idDefecto.split(";");
		egea.getVerbose().reportMsg(thisMethod+" => relacion de defectos asociados al caso de prueba registrados en Teckel: "+Arrays.toString(allIdDefectos));
		boolean[] crearIssue=null;
		if (!idDefecto.isEmpty()) {
			crearIssue = new boolean[allIdDefectos.length];
		}
		int numTrazasBD = 0;
		int numTrazasGestor = 0;
		for (int i = 0; i < allIdDefectos.length; i++) { // bucle para verificar el estado de todos los defectos asociados al CP
			if (!idDefecto.isEmpty()) { // si hay registrado algun defecto asociado en la bd, se comprueba ese defecto
				if (gestorBugs.equals("MANTIS")) {
					egea.getVerbose().reportMsg(thisMethod+" => consultando en Mantis el estado del defecto="+allIdDefectos[i]);
					MantisBean mb = new MantisBean(egea, nombreScript);
					MantisManager mt = new MantisManager(egea, mb.getUrl(),mb.getUser(), mb.getPass(), mb.getProyecto());
					estado = mt.getStatusIssue(allIdDefectos[i]);
					
					if (estado.equals("")) {
						estado = allStatus[0];
						numTrazasGestor = -1;
					} else {
						numTrazasGestor = mt.getCountDescriptionIssue(allIdDefectos[i]);
					}
					
					egea.getVerbose().reportMsg(thisMethod+" => estado="+estado);
					
					numTrazasBD = InfoProvider.getCountTrazasDB(egea, idPlanif, nombreScript);
					
				} else if (gestorBugs.equals("JIRA")) {
					egea.getVerbose().reportMsg(thisMethod+" => consultando en Jira el estado del defecto="+allIdDefectos[i]);
					JiraBean jb = new JiraBean(egea, nombreScript);
					JiraManager jr = new JiraManager(egea, jb.getUrl(),jb.getUser(), jb.getPass(), jb.getProyecto());	
					try {
					 estado = jr.getStatusIssue(allIdDefectos[i]);
					 numTrazasGestor = jr.getCountDescriptionIssue(allIdDefectos[i]);
					} catch (Exception e) {
						estado = allStatus[0];
						numTrazasGestor = -1;
					}

					egea.getVerbose().reportMsg(thisMethod+" => estado="+estado);

					numTrazasBD = InfoProvider.getCountTrazasDB(egea, idPlanif, nombreScript);
					
				} else if (gestorBugs.equals("ALM / QC")) {
					// ALM / QC: sin consulta de estado

				} else if (gestorBugs.equals("TECKEL")) {

					egea.getVerbose().reportMsg(thisMethod+" => consultando en Teckel el estado del defecto="+allIdDefectos[i]);
					estado = getStatusIssueTeckel(egea, allIdDefectos[i]);
					egea.getVerbose().reportMsg(thisMethod+" => estado="+estado);
					
				} else if (gestorBugs.equals("AZURE DEVOPS")) {

					egea.getVerbose().reportMsg(thisMethod+" => consultando en Azure Devops el estado del defecto="+allIdDefectos[i]);
					AzureDevopsBean azb = new AzureDevopsBean(egea, nombreScript);
					AzureManager az = new AzureManager(egea, azb.getUrlDefecto(), azb.getUserDefecto(), azb.getTokenDefecto(), azb.getProyectoDefecto(), azb.getIdTestPlan(), azb.getIdRun());		
					try {	
						estado = az.getStatusIssue(allIdDefectos[i]);
						numTrazasGestor = az.getCountDescriptionIssue(allIdDefectos[i]);
					}catch(Exception e) {
						estado = allStatus[0];
						numTrazasGestor = -1;
					}
					
					egea.getVerbose().reportMsg(thisMethod+" => estado="+estado);

					numTrazasBD = InfoProvider.getCountTrazasDB(egea, idPlanif, nombreScript);
					
				} else if(gestorBugs.equals("ALM / OCTANE")) {
					
					egea.getVerbose().reportMsg(thisMethod+" => consultando en Alm Octane el estado del defecto="+allIdDefectos[i]);
					OctaneBean ob = new OctaneBean(egea, nombreScript);
					OctaneManager om = new OctaneManager(egea, ob.getUrlDefecto(), ob.getClientIdDefecto(), ob.getClientSecretDefecto(), 
							ob.getSharedSpaceIdDefecto(), ob.getWorkspaceIdDefecto(), null, ob.getTestSuiteName(), ob.getSuiteRunName(), ob.getAppModuleName());
					
					try {
						estado = om.getStatusIssue(allIdDefectos[i]);
						numTrazasGestor = om.getCountDescriptionIssue(allIdDefectos[i]);
					} catch(Exception e) {
						estado = allStatus[0];
						numTrazasGestor = -1;
					}
					
					egea.getVerbose().reportMsg(thisMethod+" => estado="+estado);

					numTrazasBD = InfoProvider.getCountTrazasDB(egea, idPlanif, nombreScript);					
					
				}
				boolean igual = false;
				for (int j = 0; j < allStatus.length; j++) { // bucle para verificar que el estado de defecto cumple con el alguno de estos estados
					if (allStatus[j].equalsIgnoreCase(estado)) {
						igual = true;
						egea.getVerbose().reportMsg(thisMethod+" => sincronizando informacion entre Teckel y la herramienta de gestion de defectos...");
						updateDefectoBD(egea, nombreScript, allIdDefectos[i]);
					}
				}
				
				if(numTrazasBD!=numTrazasGestor) {
					String trazasBD = egea.getTrazaLog(nombreScript);
					if(trazasBD != null && trazasBD.length() > 0) {
						String[] trazasBDSplit = trazasBD.split("\n");
						numTrazasBD = trazasBDSplit.length;
					} else {
						egea.getVerbose().reportMsg(thisMethod+" => sin trazas en la base de datos");
					}
				}
				
				if (!idDefecto.isEmpty() && numTrazasGestor != numTrazasBD && igual || !igual && numTrazasGestor != numTrazasBD) {
					crearIssue[i] = true;
					} else if (igual == true && numTrazasGestor == numTrazasBD) {
						crearIssue[i] = true;
					} else {
						crearIssue[i] = false;
					}
			}
		}
		boolean res=true;
		if (crearIssue != null) {
			for (int i = 0; i < crearIssue.length; i++) {
				if (crearIssue[i] == false) {
					res = false;
				}
			}
			return res; // se realiza el reporte solo si todos los defectos asociados lo permiten
		} else {
			return res; // se realiza el reporte del defecto porque no hay ningun defecto asociado en la BD
		}
	}
}
