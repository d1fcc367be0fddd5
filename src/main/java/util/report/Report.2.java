package util.report;
import com.Contexto;
import com.EgeaCom;
import java.io.File;
import java.util.HashMap;

import tools.azure.AzureManager;
import tools.octane.OctaneManager;
import tools.testlink.TestLinkManager;
import tools.xray.XrayServerManager;
import tools.xray_cloud.XrayCloudManager;
import tools.zephyr.ZephyrManager;

import util.report.beans.AzureDevopsBean;
import util.report.beans.OctaneBean;
import util.report.beans.TestlinkBean;
import util.report.beans.XrayCloudBean;
import util.report.beans.XrayServerBean;
import util.report.beans.ZephyrBean;

public class Report {
	private static String bugId = null;

	public static void reportaResultadoHerramientas(EgeaCom egea, String nombreScript, String trazas,String resultado, HashMap<String, String> datos) throws Exception {
		String thisMethod =new Throwable().getStackTrace()[0].getClassName()+"."+new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - trazas(acortado)=" + trazas.substring(0, trazas.length()>25?25:trazas.length()) + " - resultado=" + resultado + " - datos=" + datos);
		try {
			Contexto contexto = egea.getContexto();
			String gestorCPs = egea.getPropiedad("GESTORCPS", contexto.getIdConfiguracion());
			String gestorBugs = egea.getPropiedad("GESTORBUGS", contexto.getIdConfiguracion());
			String scriptsYaReportanResultadosCPs = egea.getPropiedad("SCRIPTSYAREPORTANRESULTADOSCPS", contexto.getIdConfiguracion());
			String scriptsYaReportanResultadosBugs =  egea.getPropiedad("SCRIPTSYAREPORTANRESULTADOSBUGS", contexto.getIdConfiguracion());
				
			if (scriptsYaReportanResultadosCPs!=null && scriptsYaReportanResultadosCPs.equals("N")) {//La herramienta se encargará de reportar el resultado
				egea.getVerbose().reportMsg(thisMethod+" => caso de prueba no tiene reporte de resultados propio... se realiza el reporte");	
				
				if (((gestorCPs.toUpperCase().equals("TESTLINK") && gestorBugs.equals("MANTIS")) || (gestorCPs.toUpperCase().equals("AZURE DEVOPS") && gestorBugs.equals("AZURE DEVOPS"))) && resultado.equals("KO")){ 
					egea.getVerbose().reportMsg(thisMethod+" => caso de prueba KO. Gestores: "+gestorCPs+" y "+gestorBugs);
					if (scriptsYaReportanResultadosBugs!=null && scriptsYaReportanResultadosBugs.equals("N")) {
						egea.getVerbose().reportMsg(thisMethod+" => se reporta primero el defecto en "+gestorBugs+" y luego se refleja el resultado en "+gestorCPs);	

						bugId = reportResultadoBug(egea, gestorBugs, nombreScript, trazas, "AUTOMATIZACION",datos);
						egea.getVerbose().reportMsg(thisMethod+" => defecto reportado. idDefecto="+bugId);	

						egea.getVerbose().reportMsg(thisMethod+" => reportando resultado en "+gestorCPs+"...");

						reportResultadoCP(egea, gestorCPs, nombreScript, trazas, resultado);	
					} else {
						egea.getVerbose().reportMsg(thisMethod+" => caso de prueba tiene reporte de defectos propio... no se realiza el reporte de defectos");	
					}
				} else {
					egea.getVerbose().reportMsg(thisMethod+" => reportando resultado en el gestor de CPs: "+gestorCPs);
					reportResultadoCP(egea, gestorCPs, nombreScript, trazas, resultado);	
					egea.getVerbose().reportMsg(thisMethod+" => reporte de resultado realizado");

					if (scriptsYaReportanResultadosBugs!=null && resultado.equals("KO") && scriptsYaReportanResultadosBugs.equals("N")) {
						egea.getVerbose().reportMsg(thisMethod+" => caso de prueba KO. Reportando defecto...");	
						String idDefecto = reportResultadoBug(egea, gestorBugs, nombreScript, trazas, "AUTOMATIZACION",datos);
						egea.getVerbose().reportMsg(thisMethod+" => defecto reportado. idDefecto="+idDefecto);	
					} else {
						egea.getVerbose().reportMsg(thisMethod+" => caso de prueba tiene reporte de defectos propio o sin defectos... no se realiza reporte de defectos");	
					}
				}
			} else {
				egea.getVerbose().reportMsg(thisMethod+" => el caso de prueba tiene reporte propio implementado... no se realizara ninguna accion de reporting");	
			}
		} catch ( Exception e ) {
				e.printStackTrace();
		}
	}

	public static void reportaResultadoHerramientas(EgeaCom egea, String nombreScript, String idInterno, String trazas,String resultado, HashMap<String, String> datos) throws Exception {
		String thisMethod =new Throwable().getStackTrace()[0].getClassName()+"."+new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idInterno=" + idInterno  + " - trazas(acortado)=" + trazas.substring(0, trazas.length()>25?25:trazas.length()) + " - resultado=" + resultado + " - datos=" + datos);
		try {
			Contexto contexto = egea.getContexto();
			String gestorCPs = egea.getPropiedad("GESTORCPS", contexto.getIdConfiguracion());
			String gestorBugs = egea.getPropiedad("GESTORBUGS", contexto.getIdConfiguracion());
			String scriptsYaReportanResultadosCPs = egea.getPropiedad("SCRIPTSYAREPORTANRESULTADOSCPS", contexto.getIdConfiguracion());
			String scriptsYaReportanResultadosBugs =  egea.getPropiedad("SCRIPTSYAREPORTANRESULTADOSBUGS", contexto.getIdConfiguracion());
				
			if (scriptsYaReportanResultadosCPs!=null && scriptsYaReportanResultadosCPs.equals("N")) {//La herramienta se encargará de reportar el resultado
				egea.getVerbose().reportMsg(thisMethod+" => caso de prueba no tiene reporte de resultados propio... se realiza el reporte");	
				
				if (((gestorCPs.toUpperCase().equals("TESTLINK") && gestorBugs.equals("MANTIS")) || (gestorCPs.toUpperCase().equals("AZURE DEVOPS") && gestorBugs.equals("AZURE DEVOPS"))) && resultado.equals("KO")){ 
					egea.getVerbose().reportMsg(thisMethod+" => caso de prueba KO. Gestores: "+gestorCPs+" y "+gestorBugs);
					if (scriptsYaReportanResultadosBugs!=null && scriptsYaReportanResultadosBugs.equals("N")) {
						egea.getVerbose().reportMsg(thisMethod+" => se reporta primero el defecto en "+gestorBugs+" y luego se refleja el resultado en "+gestorCPs);	

						bugId = reportResultadoBug(egea, gestorBugs, nombreScript, idInterno, trazas, "AUTOMATIZACION",datos);
						egea.getVerbose().reportMsg(thisMethod+" => defecto reportado. idDefecto="+bugId);	

						egea.getVerbose().reportMsg(thisMethod+" => reportando resultado en "+gestorCPs+"...");

						reportResultadoCP(egea, gestorCPs, nombreScript, idInterno, trazas, resultado);	
					} else {
						egea.getVerbose().reportMsg(thisMethod+" => caso de prueba tiene reporte de defectos propio... no se realiza el reporte de defectos");	
					}
				} else {
					egea.getVerbose().reportMsg(thisMethod+" => reportando resultado en el gestor de CPs: "+gestorCPs);
					reportResultadoCP(egea, gestorCPs, nombreScript, idInterno, trazas, resultado);	
					egea.getVerbose().reportMsg(thisMethod+" => reporte de resultado realizado");

					if (scriptsYaReportanResultadosBugs!=null && resultado.equals("KO") && scriptsYaReportanResultadosBugs.equals("N")) {
						egea.getVerbose().reportMsg(thisMethod+" => caso de prueba KO. Reportando defecto...");	
						String idDefecto = reportResultadoBug(egea, gestorBugs, nombreScript, idInterno, trazas, "AUTOMATIZACION",datos);
						egea.getVerbose().reportMsg(thisMethod+" => defecto reportado. idDefecto="+idDefecto);	
					} else {
						egea.getVerbose().reportMsg(thisMethod+" => caso de prueba tiene reporte de defectos propio o sin defectos... no se realiza reporte de defectos");	
					}
				}
			} else {
				egea.getVerbose().reportMsg(thisMethod+" => el caso de prueba tiene reporte propio implementado... no se realizara ninguna accion de reporting");	
			}
		} catch ( Exception e ) {
				e.printStackTrace();
		}
	}

	public static void reportResultadoCP(EgeaCom egea, String gestorCPs, String nombreScript,String trazas,  String resultado) throws Exception {
		String thisMethod =new Throwable().getStackTrace()[0].getClassName()+"."+new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => gestorCPs="+gestorCPs+" - nombreScript=" + nombreScript + " - resultado=" + resultado + " - trazas(acortado)=" + trazas.substring(0, trazas.length()>25?25:trazas.length()));
		try {
			if(gestorCPs != null) {
								
				String rutaEvidencias= egea.getPropiedad("RUTAEVIDENCIASNODO", egea.getContexto().getIdConfiguracion());
				rutaEvidencias+= File.separator + egea.getContexto().getIdPlanificacion() + File.separator + nombreScript;
				
				if (gestorCPs.equals("TESTLINK")){

					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte a Testlink...");
					TestlinkBean tb = new TestlinkBean(egea,nombreScript);
										
					TestLinkManager tl = new TestLinkManager(egea,tb.getUrl(),tb.getApiKey(),tb.getProyecto(),tb.getTestPlan(),tb.getBuild());
					
					String testCaseId=egea.getExternalIdCP(nombreScript, Integer.toString(tl.getTlTestPlanId()));
					tl.reportaResultado(testCaseId, trazas, resultado, rutaEvidencias,bugId);
					
					egea.getVerbose().reportMsg(thisMethod+" => reporte a Testlink enviado");
				} else if (gestorCPs.equals("ZEPHYR")){

					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte a Zephyr...");
					ZephyrBean zb = new ZephyrBean(egea,nombreScript);
					
					ZephyrManager zp = new ZephyrManager (egea,zb.getUrlZephyr(),zb.getUserZephyr(),zb.getPassZephyr(),zb.getProyecto(),zb.getCiclo(),zb.getVersion(),zb.getFolder());
					
					String testCaseId = egea.getExternalIdCP(nombreScript,zp.getZpIdCiclo());
					zp.reportaResultado(testCaseId, trazas, resultado, rutaEvidencias);

					egea.getVerbose().reportMsg(thisMethod+" => reporte a Zephyr enviado");
				}
				else if (gestorCPs.equals("ALM / QC")){
					// sin reporte para ALM / QC
				}
				else if (gestorCPs.equals("AZURE DEVOPS")) {
					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte a Azure DevOps...");
					
					AzureDevopsBean azb = new AzureDevopsBean(egea, nombreScript);
					AzureManager az = new AzureManager(egea, azb.getUrl(), azb.getUser(), azb.getToken(), azb.getProyecto(), azb.getTestPlan(), azb.getIdRun());
					
					String testCaseId=egea.getExternalIdCP(nombreScript, az.getAzureIdTestPlan());
					
					az.reportaResultado(testCaseId, trazas, resultado, rutaEvidencias, bugId);
					egea.getVerbose().reportMsg(thisMethod+" => reporte a Azure DevOps enviado");
				}
				else if (gestorCPs.equals("ALM / OCTANE")) {
					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte a Alm Octane...");
					
					OctaneBean ob = new OctaneBean(egea, nombreScript);
					
					OctaneManager om = new OctaneManager(egea, ob.getUrl(), ob.getClientId(), ob.getClientSecret(), ob.getSharedSpaceId(), ob.getWorkspaceId(),ob.getReleaseId(), ob.getTestSuiteName(),ob.getSuiteRunName(),ob.getAppModuleName());
					
					
					String testCaseId=egea.getExternalIdCP(nombreScript, om.getTestSuiteId());
					om.setTestId(testCaseId);
					om.reportaResultado(testCaseId, trazas, resultado, rutaEvidencias, bugId);
					//Seteamos en el bean el id del run reportado
					OctaneBean.setIdRun(om.getTestRunId());
					egea.getVerbose().reportMsg(thisMethod+" => reporte a Alm Octane enviado");
				} else if (gestorCPs.equals("XRAY - SERVER")) {
					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte a Xray Server...");
					XrayServerBean xsb = new XrayServerBean(egea, nombreScript);
					XrayServerManager xsm = new XrayServerManager(egea, xsb.getUrl(), xsb.getUser(), xsb.getPass(), xsb.getProjectName(), xsb.getTestPlanName(), xsb.getTestExecutionName());
					String testCaseId = egea.getExternalIdCP(nombreScript, xsb.getTestPlanId());
					
					xsm.reportaResultado(testCaseId, trazas, resultado, rutaEvidencias, bugId);
					egea.getVerbose().reportMsg(thisMethod+" => reporte a Xray Server enviado");
				} else if (gestorCPs.equals("XRAY - CLOUD")) {
					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte a Xray Cloud...");
					
					XrayCloudBean xcb = new XrayCloudBean(egea, nombreScript);
					XrayCloudManager xcm = new XrayCloudManager(egea, xcb.getClientId(), xcb.getClientSecret(), xcb.getProjectName(), xcb.getTestPlanName(), xcb.getTestExecutionName());
					String testCaseId = egea.getExternalIdCP(nombreScript, xcb.getTestPlanId());
					
					xcm.reportaResultado(testCaseId, trazas, resultado, rutaEvidencias, bugId);
					egea.getVerbose().reportMsg(thisMethod+" => reporte a Xray Cloud enviado");
				}
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
}
