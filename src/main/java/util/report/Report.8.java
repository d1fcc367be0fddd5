package util.report;

import com.Contexto;
import com.EgeaCom;
import java.net.URLEncoder;
import java.util.HashMap;

import tools.azure.AzureManager;

import util.report.beans.AzureDevopsBean;

public class Report {

	private static String bugId;

	public static String getStatusIssueTeckel(EgeaCom egea, String idDefecto) throws Exception{
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => idDefecto=" + idDefecto);
		egea.getVerbose().reportMsg(thisMethod + " => enviando peticion a Teckel...");
		String estado = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=getStatusIssueTeckel&idDefecto=" + idDefecto);
		egea.getVerbose().reportMsg(thisMethod + " => estado=" + estado);
		return estado;
	}
	
	/**
	 * Reporta un defecto en el gestor destino
	 * @param egea objeto con los datos comunes de la ejecucion
	 * @param nombreScript
	 * @param desc descripcion del defecto
	 * @param rutaEvidencias ruta del pantallazo del ERROR
	 * @param gestorBugs gestor de defectos destino donde reportar el bug
	 * @return identificador del defecto reportado
	 * @throws Exception
	 */
	public static String reportaDefectoTeckel(EgeaCom egea, String nombreScript, String desc, String rutaEvidencias, String gestorBugs) throws Exception{
		
		// Init
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - desc=" + desc.substring(0,desc.length()>25 ? 25 : desc.length()) + " - rutaEvidencias=" + rutaEvidencias + " - gestorBugs=" + gestorBugs);
		
		egea.getVerbose().reportMsg(thisMethod + " => recuperando informacion del contexto...");
		Contexto contexto = egea.getContexto();
		String idPlanif = contexto.getIdPlanificacion();
		String idPaquete = contexto.getIdPaquete();
		String idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
		String nombreProyecto = InfoProvider.getNombreProyecto(egea);
		String nombreProyectoBug = egea.getNombreProyectoBug();
		String cpExternalId = InfoProvider.getExternalIdCP(egea, nombreScript,idTestPlan, nombreProyecto);
		String titulo = InfoProvider.getNombreCP(egea, cpExternalId, idTestPlan,nombreScript);
		String estado = "NUEVO";
		
		// Tratamos textos para enviar por GET
		titulo = URLEncoder.encode(titulo, "UTF-8");
		desc = URLEncoder.encode(desc, "UTF-8");
		gestorBugs = URLEncoder.encode(gestorBugs, "UTF-8");
		rutaEvidencias = rutaEvidencias.replace("\\", "\\\\");
		
		// Envio de la peticion
		egea.getVerbose().reportMsg(thisMethod + " => creando defecto en Teckel...");
		String idDefecto = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=reportaDefectoTeckel"
				+ "&idPlanif=" + idPlanif + "&idPaq=" + idPaquete + "&idCP=" + cpExternalId + "&nombreProyectoBug=" + nombreProyectoBug + "&nombreCP=" + nombreScript + "&tituloCP=" + titulo + "&desc=" + desc + "&estado=" + estado + "&rutaEvidencias=" + rutaEvidencias + "&gestorBugs=" + gestorBugs);
		egea.getVerbose().reportMsg(thisMethod + " => peticion enviada. idDefecto=" + idDefecto);
		
		return idDefecto;
	}
	
	/**
	 * Reporta un defecto en el gestor destino
	 * @param egea objeto con los datos comunes de la ejecucion
	 * @param nombreScript
	 * @param idInterno id del CP a reportar resultado
	 * @param desc descripcion del defecto
	 * @param rutaEvidencias ruta del pantallazo del ERROR
	 * @param gestorBugs gestor de defectos destino donde reportar el bug
	 * @return identificador del defecto reportado
	 * @throws Exception
	 */
	public static String reportaDefectoTeckel(EgeaCom egea, String nombreScript, String idInterno, String desc, String rutaEvidencias, String gestorBugs) throws Exception{
		
		// Init
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - desc=" + desc.substring(0,desc.length()>25 ? 25 : desc.length()) + " - rutaEvidencias=" + rutaEvidencias + " - gestorBugs=" + gestorBugs);
		
		egea.getVerbose().reportMsg(thisMethod + " => recuperando informacion del contexto...");
		Contexto contexto = egea.getContexto();
		String idPlanif = contexto.getIdPlanificacion();
		String idPaquete = contexto.getIdPaquete();
		String idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
		String nombreProyecto = InfoProvider.getNombreProyecto(egea);
		String nombreProyectoBug = egea.getNombreProyectoBug();
		String cpExternalId = InfoProvider.getExternalIdCP(egea, nombreScript,idInterno,idTestPlan, nombreProyecto);
		String titulo = InfoProvider.getNombreCP(egea, cpExternalId, idTestPlan,nombreScript);
		String estado = "NUEVO";
		
		// Tratamos textos para enviar por GET
		titulo = URLEncoder.encode(titulo, "UTF-8");
		desc = URLEncoder.encode(desc, "UTF-8");
		gestorBugs = URLEncoder.encode(gestorBugs, "UTF-8");
		rutaEvidencias = rutaEvidencias.replace("\\", "\\\\");
		
		// Envio de la peticion
		egea.getVerbose().reportMsg(thisMethod + " => creando defecto en Teckel...");
		String idDefecto = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=reportaDefectoTeckel" + "&idPlanif=" + idPlanif + "&idPaq=" + idPaquete + "&idCP=" + cpExternalId + "&nombreProyectoBug=" + nombreProyectoBug + "&nombreCP=" + nombreScript + "&tituloCP=" + titulo + "&desc=" + desc + "&estado=" + estado + "&rutaEvidencias=" + rutaEvidencias + "&gestorBugs=" + gestorBugs);
		egea.getVerbose().reportMsg(thisMethod + " => peticion enviada. idDefecto=" + idDefecto);
		
		return idDefecto;
	}
	
	
	/**
	 * Crear version de ejecucion de un test plan en un gestor de CPs
	 * @param egea
	 * @param nameVETP nombre de la version
	 * @param nombreScript nombre del script que se esta ejecutando
	 * @return
	 * @throws Exception 
	 */
	public static String crearVersionEjecucionTestPlan(EgeaCom egea, String nameVETP, String nombreScript) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - Nombre Ejecución=" + nameVETP );
		String idVETP = "";
		Contexto contexto = egea.getContexto();
		String gestorCPs = egea.getPropiedad("GESTORCPS",contexto.getIdConfiguracion());
		switch (gestorCPs) {
		case "AZURE DEVOPS":
			AzureDevopsBean azb = new AzureDevopsBean(egea, nombreScript);
			AzureManager az = new AzureManager(egea, azb.getUrl(), azb.getUser(), azb.getToken(), azb.getProyecto(), azb.getTestPlan(), null);
			idVETP = az.crearRun(nameVETP);
			egea.getVerbose().reportMsg(thisMethod + " => Id Run = " + idVETP);
		}
		return idVETP;
	}

	/**
	 * Reportar en el step indicado el resultado
	 * 
	 * @param egea
	 * @param nombreScript
	 * @param ordenStep
	 * @param trazas
	 * @param resultado
	 * @param datos 
	 * @throws Exception
	 */
	public static void reportaStepHerramientas(EgeaCom egea, String nombreScript, int ordenStep, String trazas, String resultado, HashMap<String,String> datos) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - ordenStep=" + ordenStep + " - trazas(acortado)=" + trazas.substring(0, trazas.length() > 25 ? 25 : trazas.length()) + " - resultado=" + resultado);
		try {
			// Preparacion
			Contexto contexto = egea.getContexto();
			String gestorCPs = egea.getPropiedad("GESTORCPS", contexto.getIdConfiguracion());
			String gestorBugs = egea.getPropiedad("GESTORBUGS", contexto.getIdConfiguracion());
			String scriptsYaReportanResultadosCPs = egea.getPropiedad("SCRIPTSYAREPORTANRESULTADOSCPS", contexto.getIdConfiguracion());
			String scriptsYaReportanResultadosBugs = egea.getPropiedad("SCRIPTSYAREPORTANRESULTADOSBUGS", contexto.getIdConfiguracion());

			// Si el caso de prueba no tiene reporte de resultados propio, se realiza, en caso contrario no
			if (scriptsYaReportanResultadosCPs != null && scriptsYaReportanResultadosCPs.equals("N")) {
				egea.getVerbose().reportMsg(thisMethod + " => caso de prueba no tiene reporte de resultados propio... se realiza el reporte");

				// Si tengo los gestores de CPs y de Bugs mimetizados en la misma herramienta (ahora mismo solo soporto TestLink con Mantis y Azure DevOps con Azure DevOps), reporto primero los defecto y luego resultados a CPs
				// En caso contrario hago el proceso inverso
				if (((gestorCPs.toUpperCase().equals("TESTLINK") && gestorBugs.equals("MANTIS")) || (gestorCPs.toUpperCase().equals("AZURE DEVOPS") && gestorBugs.equals("AZURE DEVOPS"))) && resultado.equals("KO")) {
					egea.getVerbose().reportMsg(thisMethod + " => caso de prueba KO. Gestores: " + gestorCPs + " y " + gestorBugs);

					// Si los bugs no son propios, los reporto
					if (scriptsYaReportanResultadosBugs != null && scriptsYaReportanResultadosBugs.equals("N")) {
						egea.getVerbose().reportMsg(thisMethod + " => se reporta primero el defecto en " + gestorBugs + " y luego se refleja el resultado en " + gestorCPs);
						// Reporto el bug
						bugId = reportaStepBug(egea, gestorBugs, nombreScript, ordenStep,trazas, "AUTOMATIZACION",datos);
						egea.getVerbose().reportMsg(thisMethod + " => defecto reportado. idDefecto=" + bugId);

						// Reporto el KO al CP
						egea.getVerbose().reportMsg(thisMethod + " => reportando resultado en " + gestorCPs + "...");
						reportaResultadoStep(egea, gestorCPs, nombreScript, ordenStep, trazas, resultado);
					} else {
						egea.getVerbose().reportMsg(thisMethod + " => caso de prueba tiene reporte de defectos propio... no se realiza el reporte de defectos");
					}
				} else {
					egea.getVerbose().reportMsg(thisMethod + " => reportando resultado en el gestor de CPs: " + gestorCPs);
					reportaResultadoStep(egea, gestorCPs, nombreScript, ordenStep, trazas, resultado);
					egea.getVerbose().reportMsg(thisMethod + " => reporte de resultado realizado");

					// Si el CP KO reporto el Defecto, si no no hago nada
					if (scriptsYaReportanResultadosBugs != null && resultado.equals("KO") && scriptsYaReportanResultadosBugs.equals("N")) {
						egea.getVerbose().reportMsg(thisMethod + " => caso de prueba KO. Reportando defecto...");
						
						// Reporto el bug
						String idDefecto = reportaStepBug(egea, gestorBugs, nombreScript, ordenStep, trazas, "AUTOMATIZACION",datos);
						egea.getVerbose().reportMsg(thisMethod + " => defecto reportado. idDefecto=" + idDefecto);
					} else {
						egea.getVerbose().reportMsg(thisMethod + " => caso de prueba tiene reporte de defectos propio o sin defectos... no se realiza reporte de defectos");
					}
				}
			} else {
				egea.getVerbose().reportMsg(thisMethod + " => el caso de prueba tiene reporte propio implementado... no se realizara ninguna accion de reporting");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reportar en el step indicado el resultado
	 * 
	 * @param egea
	 * @param nombreScript
	 * @param idInterno id del CP a reportar resultado
	 * @param ordenStep
	 * @param trazas
	 * @param resultado
	 * @param datos
	 * @throws Exception
	 */
	public static void reportaStepHerramientas(EgeaCom egea, String nombreScript, String idInterno, int ordenStep, String trazas, String resultado, HashMap<String,String> datos) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idInterno=" + idInterno + " - trazas(acortado)=" + trazas.substring(0, trazas.length() > 25 ? 25 : trazas.length()) + " - resultado=" + resultado + " - datos=" + datos);
		try {
			// Preparacion
			Contexto contexto = egea.getContexto();
			String gestorCPs = egea.getPropiedad("GESTORCPS", contexto.getIdConfiguracion());
			String gestorBugs = egea.getPropiedad("GESTORBUGS", contexto.getIdConfiguracion());
			String scriptsYaReportanResultadosCPs = egea.getPropiedad("SCRIPTSYAREPORTANRESULTADOSCPS", contexto.getIdConfiguracion());
			String scriptsYaReportanResultadosBugs = egea.getPropiedad("SCRIPTSYAREPORTANRESULTADOSBUGS", contexto.getIdConfiguracion());

			// Si el caso de prueba no tiene reporte de resultados propio, se realiza, en caso contrario no
			if (scriptsYaReportanResultadosCPs != null && scriptsYaReportanResultadosCPs.equals("N")) {
				egea.getVerbose().reportMsg(thisMethod + " => caso de prueba no tiene reporte de resultados propio... se realiza el reporte");

				// Si tengo los gestores de CPs y de Bugs mimetizados en la misma herramienta (ahora mismo solo soporto TestLink con Mantis y Azure DevOps con Azure DevOps), reporto primero los defecto y luego resultados a CPs
				// En caso contrario hago el proceso inverso
				if (((gestorCPs.toUpperCase().equals("TESTLINK") && gestorBugs.equals("MANTIS")) || (gestorCPs.toUpperCase().equals("AZURE DEVOPS") && gestorBugs.equals("AZURE DEVOPS"))) && resultado.equals("KO")) {
					egea.getVerbose().reportMsg(thisMethod + " => caso de prueba KO. Gestores: " + gestorCPs + " y " + gestorBugs);

					// Si los bugs no son propios, los reporto
					if (scriptsYaReportanResultadosBugs != null && scriptsYaReportanResultadosBugs.equals("N")) {
						egea.getVerbose().reportMsg(thisMethod + " => se reporta primero el defecto en " + gestorBugs + " y luego se refleja el resultado en " + gestorCPs);
						// Reporto el bug
						bugId = reportaStepBug(egea, gestorBugs, nombreScript, idInterno,ordenStep, trazas, "AUTOMATIZACION",datos);
						egea.getVerbose().reportMsg(thisMethod + " => defecto reportado. idDefecto=" + bugId);

						// Reporto el KO al CP
						egea.getVerbose().reportMsg(thisMethod + " => reportando resultado en " + gestorCPs + "...");
						reportResultadoStep(egea, gestorCPs, nombreScript, idInterno, ordenStep, trazas, resultado);
					} else {
						egea.getVerbose().reportMsg(thisMethod + " => caso de prueba tiene reporte de defectos propio... no se realiza el reporte de defectos");
					}
				} else {
					egea.getVerbose().reportMsg(thisMethod + " => reportando resultado en el gestor de CPs: " + gestorCPs);
					reportResultadoStep(egea, gestorCPs, nombreScript, idInterno, ordenStep, trazas, resultado);
					egea.getVerbose().reportMsg(thisMethod + " => reporte de resultado realizado");

					// Si el CP KO reporto el Defecto, si no no hago nada
					if (scriptsYaReportanResultadosBugs != null && resultado.equals("KO") && scriptsYaReportanResultadosBugs.equals("N")) {
						egea.getVerbose().reportMsg(thisMethod + " => caso de prueba KO. Reportando defecto...");
						
						// Reporto el bug
						String idDefecto = reportaStepBug(egea, gestorBugs, nombreScript, idInterno,ordenStep, trazas, "AUTOMATIZACION",datos);
						egea.getVerbose().reportMsg(thisMethod + " => defecto reportado. idDefecto=" + idDefecto);
					} else {
						egea.getVerbose().reportMsg(thisMethod + " => caso de prueba tiene reporte de defectos propio o sin defectos... no se realiza reporte de defectos");
					}
				}
			} else {
				egea.getVerbose().reportMsg(thisMethod + " => el caso de prueba tiene reporte propio implementado... no se realizara ninguna accion de reporting");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
