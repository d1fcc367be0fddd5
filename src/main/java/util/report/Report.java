package util.report;

import com.Configuracion;
import com.Contexto;
import com.EgeaCom;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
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

/**
 * Static entry points that send results, traces and defects to Teckel through HTTP GET and to the
 * configured CP and bug managers. bugId is the only shared state.
 */
public class Report { 

	/**
	 * Set by the result and step reporting methods and passed to the CP managers with the result.
	 * A new report overwrites it.
	 */
	private static String bugId; 	// id del defecto registrado en el gestor de defectos
	
	public static String getBugId() {
		return bugId;
	}

	public static void setBugId(String bugId) {
		Report.bugId = bugId;
	}
	
	/*************************
	 * Traza Casos de Fallo *
	**************************/	
	
	// nombreScript: nombre del script al que pertenece la traza
	// nivel: nivel de la traza
	// resultado: resultado de la traza
	// mensaje: texto de la traza
	
	public static void doReportaTrazaCF(EgeaCom egea, String nombreScript, String nivel, String resultado, String mensaje) throws Exception {
		
		// Traza cabecera de llamada
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		// thisMethod is frame 0 of a Throwable created here, so it names this class and method,
		// and overloads log the same name. This line runs outside the try, so a null mensaje
		// throws to the caller instead of being printed.
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript" + nombreScript + " - nivel=" + nivel + " - resultado=" + resultado + " - mensaje(acortado)=" + mensaje.substring(0, mensaje.length()>25 ? 25: mensaje.length()));
		
		// From here on every failure, including the HTTP call, is printed and swallowed, so the
		// trace may be lost without notice.
		try{
			// Recuperamos la configuracion y el contexto
			Configuracion configuracion = egea.getConfiguracion ();
			Contexto contexto = egea.getContexto ();		

			// Los saltos de linea del mensaje se sustituyen por <br>
			String msg = mensaje.replaceAll("\\n", "<br>");
			// Codificamos el mensaje en UTF-8 para poder anexarlo a la peticion
			msg = URLEncoder.encode(msg, "UTF-8");
			// Example: "it's" encodes to "it%27s", and this turns it into "it%27%27s", so the
			// server decodes "it''s". The replacement must come after encoding, because before it
			// there is no %27 to find.
			msg = msg.replace("%27", "%27%27"); // Las comillas simples interfieren y se sustituyen por alternativa %27%27 que indica doble comilla simple
			// Pattern HHmmssddMMyyyy gives a 14-digit value, for example one starting with
			// "143007" at 14:30:07. Two calls in the same second produce the same value.
			String peticionCacheada = new SimpleDateFormat("HHmmssddMMyyyy").format(new Date()); // evitamos el cacheo de peticiones
			egea.getVerbose().reportMsg(thisMethod + " => enviando informacion a Teckel...");
			// Only msg is encoded. nombreScript, nivel and resultado are appended as given, so
			// they must not contain "&", "=" or spaces. cap is sent empty.
			egea.getHttp().get("http://" + configuracion.getServidor() + ":" + configuracion.getPuertoServidor() + configuracion.getEndpointEgea () + "?s=reportaTraza&idPlanif=" + contexto.getIdPlanificacion () + "&idPaq=" + contexto.getIdPaquete() + "&cp=" + nombreScript + "&n=" + nivel + "&r=" + resultado + "&msg=" + msg + "&cap=" + "&ahora=" + peticionCacheada);
			egea.getVerbose().reportMsg(thisMethod + " => informacion enviada");
		}catch (Exception e) { e.printStackTrace(); }
	}
	
	// nombreScript: nombre del script al que pertenece la traza
	// idInterno: id interno del paso
	// nivel: nivel de la traza
	// resultado: resultado de la traza
	// mensaje: texto de la traza
	
	// Como reportaCF pero utilizando id interno
	
	public static void doReportaTrazaCF(EgeaCom egea, String nombreScript, String idInterno, String nivel, String resultado, String mensaje) throws Exception {
		
		// Traza cabecera de llamada
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		// Variant keyed by idInterno. It also sends soporte1/soporte2 to the
		// reportaTrazaByIdInterno service. nombreScript is only logged, not sent.
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript" + nombreScript + " -idInterno=" + idInterno + " - nivel=" + nivel + " - resultado=" + resultado + " - mensaje(acortado)=" + mensaje.substring(0, mensaje.length()>25 ? 25: mensaje.length()));

		try{
			// Recuperamos la configuracion y el contexto
			Configuracion configuracion = egea.getConfiguracion ();
			Contexto contexto = egea.getContexto ();		

			// Both stay "" for every CP manager except ZEPHYR, and are sent that way.
			String soporte1 = ""; 	// version en gestor de CPs
			String soporte2 = ""; 	// Folder donde se aloja el CP
		
			// A null CP manager makes the String switch throw a NullPointerException, which the
			// catch below prints, so nothing is sent.
			switch (egea.getConfiguracion ().getGestorCPs()) { 					// Opcionalidad de cada gestor de CPs
					case "ZEPHYR": 
						soporte1 = InfoProvider.getValorInfoAdicionalBuild(egea,"VERSION"); 	// version
						soporte2 = InfoProvider.getValorInfoAdicionalBuild(egea,"FOLDER"); 		// Folder/carpeta
						break;
				}
				// Encoded after the switch, so the ZEPHYR version and folder values may contain
				// spaces or "/".
				soporte1 = URLEncoder.encode(soporte1, "UTF-8"); 	// version
				soporte2 = URLEncoder.encode(soporte2, "UTF-8"); 	// Folder/carpeta

			egea.getVerbose().reportMsg(thisMethod + " => soporte1=" + soporte1 + " - soporte2=" + soporte2);

			// Los saltos de linea del mensaje se sustituyen por <br>
			String msg = mensaje.replaceAll("\\n", "<br>");
			// Codificamos el mensaje en UTF-8 para poder anexarlo a la peticion
			msg = URLEncoder.encode(msg, "UTF-8");
			msg = msg.replace("%27", "%27%27"); // Las comillas simples interfieren y se sustituyen por alternativa %27%27 que indica doble comilla simple
			String peticionCacheada = new SimpleDateFormat("HHmmssddMMyyyy").format(new Date()); // evitamos el cacheo de peticiones
			egea.getVerbose().reportMsg(thisMethod + " => enviando informacion a Teckel...");
			egea.getHttp().get("http://" + configuracion.getServidor() + ":" + configuracion.getPuertoServidor() + configuracion.getEndpointEgea () + "?s=reportaTrazaByIdInterno&idPlanif=" + contexto.getIdPlanificacion () + "&idPaq=" + contexto.getIdPaquete() + "&idInterno=" + idInterno + "&n=" + nivel + "&r=" + resultado + "&msg=" + msg + "&cap=" + "&ahora=" + peticionCacheada + "&soporte1=" + soporte1 + "&soporte2=" + soporte2);
			egea.getVerbose().reportMsg(thisMethod + " => informacion enviada");
		}catch (Exception e) { e.printStackTrace(); }
		
	}
		
	// nombreScript: nombre del script al que pertenece la traza
	// nivel: nivel de la traza
	// resultado: resultado de la traza
	// mensaje: texto de la traza
	
	// Solución que no utiliza Teckel. Deja Traza en Log existente o crea uno nuevo
	
	public static void doReportaTrazaSF(EgeaCom egea, String nombreScript, String nivel, String resultado, String mensaje) throws Exception {
		
		// Traza cabecera de llamada
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		// Writes the trace to a local file instead of calling Teckel. Unlike the CF variants there
		// is no try, so I/O errors reach the caller.
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript" + nombreScript + " - nivel=" + nivel + " - resultado=" + resultado + " - mensaje(acortado)=" + mensaje.substring(0, mensaje.length()>25 ? 25: mensaje.length()));

		Contexto contexto = egea.getContexto ();	

		// Recuperamos el nombre del directorio donde se almacenan los evidencias de los nodos y componemos la estructura de directorios
		 egea.getVerbose().reportMsg(thisMethod + " => recuperando propiedad RUTAEVIDENCIASNODO...");
		// No separator is inserted between RUTAEVIDENCIASNODO and the planning id here, unlike the
		// other methods, so the property value is joined directly. "/evid/" + "77" + "/CP1" gives
		// "/evid/77/CP1".
		String rutaDirLogs = egea.getPropiedad("RUTAEVIDENCIASNODO",contexto.getIdConfiguracion())+contexto.getIdPlanificacion()+ File.separator + nombreScript;
		// One log per script inside its own directory, for example "/evid/77/CP1/CP1.log".
		File ficheroLog = new File(rutaDirLogs + File.separator + nombreScript + ".log");
		egea.getVerbose().reportMsg(thisMethod + " => rutaDirLogs="+ rutaDirLogs + " - ficheroLog=" + ficheroLog.getName());
		
		// Creamos la estructura de directorios si no existe
		if (!Files.exists(Paths.get(rutaDirLogs))) { 
			egea.getVerbose().reportMsg(thisMethod + " => rutaDirLogs no existe. Creando estructura de directorios...");
			// createDirectories also creates missing parents and does not fail if another run
			// creates the directory first.
			Files.createDirectories(Paths.get(rutaDirLogs)); }
		  
		// Traza mensaje
		egea.getVerbose().reportMsg(thisMethod + " => escribiendo traza en fichero de log...");
		// Append mode: each call adds one line and never truncates earlier traces of the same
		// script.
		FileWriter fw = new FileWriter(ficheroLog, true);
		BufferedWriter bw = new BufferedWriter(fw);
		PrintWriter out = new PrintWriter(bw);
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");  
		String fechaHora = dtf.format(LocalDateTime.now());  
		// Line format is "[yyyy/MM/dd HH:mm:ss] - nivel - resultado - mensaje". Newlines inside
		// mensaje are written as they are, so one trace can span several lines.
		String traza = "[" + fechaHora + "] - " + nivel + " - " + resultado + " - " + mensaje; 
		out.println(traza);
		// Closing the PrintWriter closes the whole chain. The two following close calls act on
		// already closed writers and have no effect.
		out.close();
		bw.close(); 
		fw.close(); 
		egea.getVerbose().reportMsg(thisMethod + " => mensaje de traza escrito en fichero de log");
		 		
	}
	
	/*******************
	 * Defecto BD	   *
	********************/	
	
	// Crea un defecto en el gestor de bugs con estado=NUEVO
	
	public static void doReportaDefectoBD(EgeaCom egea, String idDefecto, String nombreScript, String desc, String gestorBugs) throws Exception {
	 	// Traza cabecera de llamada
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		// Records a defect that already exists in a bug manager in Teckel, always with state
		// NUEVO. There is no try, so lookup and HTTP failures reach the caller.
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript" + nombreScript + " - idDefecto=" + idDefecto + " - gestorBugs=" + gestorBugs + " - desc(acortado)=" + desc.substring(0, desc.length()>25 ? 25: desc.length()));

		Contexto contexto = egea.getContexto ();

		egea.getVerbose().reportMsg(thisMethod + " => recuperando informacion de planificacion...");
		String idPlanif = contexto.getIdPlanificacion ();
		String idPaquete = contexto.getIdPaquete ();
		String idTestPlan= InfoProvider.getIdTestPlanPlanificacion(egea);
		String nombreProyecto=InfoProvider.getNombreProyecto(egea);
		// The external id, the title and the lookup all use the test plan of the current planning,
		// so a script not in that plan has no usable cpExternalId.
		String cpExternalId = InfoProvider.getExternalIdCP(egea,nombreScript,idTestPlan,nombreProyecto); 	// cpExternalId
		String titulo = InfoProvider.getNombreCP(egea, cpExternalId, idTestPlan, nombreScript);	// cpNombre
		String estado = "NUEVO";	// cpEstado
		
				// Limpiamos desc para que pueda ser anexado a la petición al servlet
				desc = URLEncoder.encode(desc, "UTF-8");
				// Only desc, titulo and gestorBugs are encoded. idDefecto, cpExternalId and
				// nombreScript go into the query as given.
				titulo = URLEncoder.encode(titulo, "UTF-8");
				gestorBugs = URLEncoder.encode(gestorBugs, "UTF-8");
	
				egea.getVerbose().reportMsg(thisMethod + " => idPlanificacion=" + idPlanif + " - idPaquete=" + idPaquete + " - idTestPlan=" + idTestPlan + " - nombreProyecto=" + nombreProyecto + " - cpExternalId=" + cpExternalId + " - titulo=" + titulo + " - gestorBugs=" + gestorBugs + " - desc(acortado)=" + desc.substring(0, desc.length()>25 ? 25: desc.length()));
		egea.getVerbose().reportMsg(thisMethod + " => enviando informacion a Teckel...");
		// Invocamos el GET de Teckel para la creacion del defecto
		egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=reportaDefectoBD&idDef=" + idDefecto + "&idPlanif=" + idPlanif + "&idPaq=" + idPaquete + "&idCP=" + cpExternalId + "&nombreCP=" + nombreScript + "&tituloCP=" + titulo + "&desc=" + desc + "&estado=" + estado + "&gestorBugs=" + gestorBugs );
		egea.getVerbose().reportMsg(thisMethod + " => informacion enviada");
	}
	
	// idDefecto: id del defecto
	// nombreScript: nombre del CP que se ha ejecutado y relacionado con el defecto
	// idInterno: id de interno del paso relacionado con el defecto
	// desc: descripcion de fallo (incluida en el defecto)
	// gestorBugs: gestor de defectos de destino
	
	// Como el anterior pero con id interno
	public static void doReportaDefectoBD(EgeaCom egea, String idDefecto, String nombreScript, String idInterno, String desc, String gestorBugs) throws Exception {
	 	// Traza cabecera de llamada
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		// Same as the overload above, but the external id is resolved with idInterno. The request
		// sent is identical, with no idInterno parameter.
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript" + nombreScript + " -idInterno=" + idInterno + "- idDefecto=" + idDefecto + " - gestorBugs=" + gestorBugs + " - desc(acortado)=" + desc.substring(0, desc.length()>25 ? 25: desc.length()));
		
		Contexto contexto = egea.getContexto ();

		egea.getVerbose().reportMsg(thisMethod + " => recuperando informacion de planificacion...");
		String idPlanif = contexto.getIdPlanificacion ();
		String idPaquete = contexto.getIdPaquete ();
		String idTestPlan= InfoProvider.getIdTestPlanPlanificacion(egea);
		String nombreProyecto=InfoProvider.getNombreProyecto(egea);
		String cpExternalId = InfoProvider.getExternalIdCP(egea,nombreScript,idInterno,idTestPlan,nombreProyecto); 	// cpExternalId
		String titulo = InfoProvider.getNombreCP(egea, cpExternalId, idTestPlan, nombreScript);	// cpNombre
		String estado = "NUEVO";	// cpEstado
		
		// Limpiamos desc para que pueda ser anexado a la petición al servlet
		desc = URLEncoder.encode(desc, "UTF-8");
		titulo = URLEncoder.encode(titulo, "UTF-8");
		gestorBugs = URLEncoder.encode(gestorBugs, "UTF-8");
	
		egea.getVerbose().reportMsg(thisMethod + " => idPlanificacion=" + idPlanif + " - idPaquete=" + idPaquete + " - idTestPlan=" + idTestPlan + " - nombreProyecto=" + nombreProyecto + " - cpExternalId=" + cpExternalId + " - titulo=" + titulo + " - gestorBugs=" + gestorBugs + " - desc(acortado)=" + desc.substring(0, desc.length()>25 ? 25: desc.length()));
		egea.getVerbose().reportMsg(thisMethod + " => enviando informacion a Teckel...");
		// Invocamos el GET de Teckel para la creacion del defecto
		egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=reportaDefectoBD&idDef=" + idDefecto + "&idPlanif=" + idPlanif + "&idPaq=" + idPaquete + "&idCP=" + cpExternalId + "&nombreCP=" + nombreScript + "&tituloCP=" + titulo + "&desc=" + desc + "&estado=" + estado + "&gestorBugs=" + gestorBugs );
		egea.getVerbose().reportMsg(thisMethod + " => informacion enviada");
	}
	
	/*******************
	 * Resultado BD	   *
	********************/
		
	public static void doReportaResultadoBD(EgeaCom egea, String nombreScript, String resultado) throws Exception {

	 	// Traza cabecera de llamada
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		// Sends only the final result of the case to Teckel. Failures inside the try are printed
		// and not propagated.
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - resultado=" + resultado);
		
		Contexto contexto = egea.getContexto ();
			
		try {
			egea.getVerbose().reportMsg(thisMethod + " => enviando informacion a Teckel...");
			// nombreScript and resultado are appended unencoded.
			egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=reportaResultadoBD&idPlanif=" + contexto.getIdPlanificacion() + "&idPaq=" + contexto.getIdPaquete() + "&cp=" + nombreScript + "&r=" + resultado);
			egea.getVerbose().reportMsg(thisMethod + " => informacion enviada");
		}catch (Exception e) {e.printStackTrace();}
	}
	
	// Como el anterior pero con id interno
	
	public static void doReportaResultadoBD(EgeaCom egea, String nombreScript, String idInterno, String resultado) throws Exception {

	 	// Traza cabecera de llamada
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idInterno=" + idInterno + " - resultado=" + resultado);
		
		Contexto contexto = egea.getContexto ();
			
		try {
			String soporte1 = ""; 	// version en gestor de CPs
			String soporte2 = ""; 	// Folder donde se aloja el CP
		
			// Same ZEPHYR-only filling of soporte1/soporte2 as in doReportaTrazaCF. For other
			// managers both are sent empty.
			switch (egea.getConfiguracion ().getGestorCPs()) { 					// Opcionalidad de cada gestor de CPs
					case "ZEPHYR": 
						soporte1 = InfoProvider.getValorInfoAdicionalBuild(egea,"VERSION"); 	// version
						soporte2 = InfoProvider.getValorInfoAdicionalBuild(egea,"FOLDER"); 		// Folder/carpeta
						break;
				}
				soporte1 = URLEncoder.encode(soporte1, "UTF-8"); 	// version
				soporte2 = URLEncoder.encode(soporte2, "UTF-8"); 	// Folder/carpeta
			
			egea.getVerbose().reportMsg(thisMethod + " => soporte1=" + soporte1 + " - soporte2=" + soporte2);

			egea.getVerbose().reportMsg(thisMethod + " => enviando informacion a Teckel...");
			// Logs the full URL just before sending it, so the logged request matches the one
			// sent.
			egea.getVerbose().reportMsg(thisMethod + " => http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=reportaResultadoBDByIdInterno&idPlanif=" + contexto.getIdPlanificacion() + "&idPaq=" + contexto.getIdPaquete() + "&idInterno=" + idInterno + "&r=" + resultado + "&soporte1=" + soporte1 + "&soporte2=" + soporte2);
			egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=reportaResultadoBDByIdInterno&idPlanif=" + contexto.getIdPlanificacion() + "&idPaq=" + contexto.getIdPaquete() + "&idInterno=" + idInterno + "&r=" + resultado + "&soporte1=" + soporte1 + "&soporte2=" + soporte2);
			egea.getVerbose().reportMsg(thisMethod + " => informacion enviada");
		}catch (Exception e) {e.printStackTrace();}
	
	}


	/**
	 * Entry point after a test case ends. Depending on configuration, it reports the result to the
	 * CP manager and, on KO, a defect to the bug manager, in the order the manager pair requires.
	 */
	public static void reportaResultadoHerramientas(EgeaCom egea, String nombreScript, String trazas,String resultado, HashMap<String, String> datos) throws Exception {
		String thisMethod =new Throwable().getStackTrace()[0].getClassName()+"."+new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - trazas(acortado)=" + trazas.substring(0, trazas.length()>25?25:trazas.length()) + " - resultado=" + resultado + " - datos=" + datos);
		// Cleared first so this result is sent with the defect created in this call, or with null.
		// bugId is static and shared by every caller in the JVM.
		bugId = null; // el defecto de un resultado anterior no se asocia a este
		try {
			Contexto contexto = egea.getContexto();
			String gestorCPs = egea.getPropiedad("GESTORCPS", contexto.getIdConfiguracion());
			String gestorBugs = egea.getPropiedad("GESTORBUGS", contexto.getIdConfiguracion());
			String scriptsYaReportanResultadosCPs = egea.getPropiedad("SCRIPTSYAREPORTANRESULTADOSCPS", contexto.getIdConfiguracion());
			String scriptsYaReportanResultadosBugs =  egea.getPropiedad("SCRIPTSYAREPORTANRESULTADOSBUGS", contexto.getIdConfiguracion());
				
			// Only the exact value "N" lets this code report. null or any other value means the
			// script reports on its own, and nothing is sent.
			if (scriptsYaReportanResultadosCPs!=null && scriptsYaReportanResultadosCPs.equals("N")) {//La herramienta se encargará de reportar el resultado
				egea.getVerbose().reportMsg(thisMethod+" => caso de prueba no tiene reporte de resultados propio... se realiza el reporte");	
				
				// Only these two pairs report the defect before the result, on KO, so bugId is
				// already set when reportResultadoCP passes it on. gestorCPs is upper-cased but
				// gestorBugs must match exactly, so "mantis" does not select this path.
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
						reportResultadoCP(egea, gestorCPs, nombreScript, trazas, resultado);
					}
				} else {
					// For all other managers the result goes first with bugId still null, and the
					// defect is created afterwards. For ALM / OCTANE this order also stores the
					// run id that the idInterno defect overload reads.
					egea.getVerbose().reportMsg(thisMethod+" => reportando resultado en el gestor de CPs: "+gestorCPs);
					reportResultadoCP(egea, gestorCPs, nombreScript, trazas, resultado);	
					egea.getVerbose().reportMsg(thisMethod+" => reporte de resultado realizado");

					// A null SCRIPTSYAREPORTANRESULTADOSBUGS is treated as "the script reports its
					// own defects", so no defect is created.
					if (scriptsYaReportanResultadosBugs!=null && resultado.equals("KO") && scriptsYaReportanResultadosBugs.equals("N")) {
						egea.getVerbose().reportMsg(thisMethod+" => caso de prueba KO. Reportando defecto...");	
						bugId = reportResultadoBug(egea, gestorBugs, nombreScript, trazas, "AUTOMATIZACION",datos);
						egea.getVerbose().reportMsg(thisMethod+" => defecto reportado. idDefecto="+bugId);	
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

	/**
	 * Same flow as the overload without idInterno. The CP and bug reports identify the case
	 * through idInterno.
	 */
	public static void reportaResultadoHerramientas(EgeaCom egea, String nombreScript, String idInterno, String trazas,String resultado, HashMap<String, String> datos) throws Exception {
		String thisMethod =new Throwable().getStackTrace()[0].getClassName()+"."+new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idInterno=" + idInterno  + " - trazas(acortado)=" + trazas.substring(0, trazas.length()>25?25:trazas.length()) + " - resultado=" + resultado + " - datos=" + datos);
		bugId = null; // el defecto de un resultado anterior no se asocia a este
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
						reportResultadoCP(egea, gestorCPs, nombreScript, idInterno, trazas, resultado);
					}
				} else {
					egea.getVerbose().reportMsg(thisMethod+" => reportando resultado en el gestor de CPs: "+gestorCPs);
					reportResultadoCP(egea, gestorCPs, nombreScript, idInterno, trazas, resultado);	
					egea.getVerbose().reportMsg(thisMethod+" => reporte de resultado realizado");

					if (scriptsYaReportanResultadosBugs!=null && resultado.equals("KO") && scriptsYaReportanResultadosBugs.equals("N")) {
						egea.getVerbose().reportMsg(thisMethod+" => caso de prueba KO. Reportando defecto...");	
						bugId = reportResultadoBug(egea, gestorBugs, nombreScript, idInterno, trazas, "AUTOMATIZACION",datos);
						egea.getVerbose().reportMsg(thisMethod+" => defecto reportado. idDefecto="+bugId);	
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

	/**
	 * Sends one test-case result to the CP manager named in gestorCPs, with the evidence folder
	 * and the current static bugId. Names must match exactly; "ALM / QC" and unknown names send
	 * nothing.
	 */
	public static void reportResultadoCP(EgeaCom egea, String gestorCPs, String nombreScript,String trazas,  String resultado) throws Exception {
		String thisMethod =new Throwable().getStackTrace()[0].getClassName()+"."+new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => gestorCPs="+gestorCPs+" - nombreScript=" + nombreScript + " - resultado=" + resultado + " - trazas(acortado)=" + trazas.substring(0, trazas.length()>25?25:trazas.length()));
		try {
			// A null manager skips reporting silently.
			if(gestorCPs != null) {
								
				String rutaEvidencias= egea.getPropiedad("RUTAEVIDENCIASNODO", egea.getContexto().getIdConfiguracion());
				// Evidence folder of this script in this planning: "/evid" becomes "/evid/77/CP1".
				rutaEvidencias+= File.separator + egea.getContexto().getIdPlanificacion() + File.separator + nombreScript;
				
				if (gestorCPs.equals("TESTLINK")){

					egea.getVerbose().reportMsg(thisMethod+" => realizando reporte a Testlink...");
					TestlinkBean tb = new TestlinkBean(egea,nombreScript);
										
					TestLinkManager tl = new TestLinkManager(egea,tb.getUrl(),tb.getApiKey(),tb.getProyecto(),tb.getTestPlan(),tb.getBuild());
					
					// The TestLink case id is resolved against the numeric test plan id that the
					// manager looks up, not the plan name from the bean.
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
					
					
					// setTestId must run before reportaResultado. The run id created by the report
					// is stored statically afterwards so the Octane defect and link methods can
					// attach to it.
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
					// Xray Server resolves the case against the bean's test plan id, not against
					// the manager.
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
		// Result report keyed by idInterno. Octane and Xray still look the case up by
		// nombreScript.
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => gestorCPs=" + gestorCPs + " - nombreScript=" +  nombreScript + " - resultado=" + resultado + " - trazas(acortado)=" + trazas.substring(0, (trazas.length() > 25) ? 25 : trazas.length()));

		try {
			if(gestorCPs != null){		
				// externalId is always resolved, even for "ALM / QC". Only the TESTLINK and ZEPHYR
				// branches use it; the others resolve their own id through egea.getExternalIdCP.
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
		// Returned as "" when no manager branch ran, when a branch returned nothing, or when any
		// step threw.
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
				// A null BUGSTATUS_OBSOLETO or CHKDUPLICIDADBUG in CF mode throws on split or
				// equalsIgnoreCase. The catch at the end prints it, and the method returns "".
				estadoDefecto = egea.getPropiedad("BUGSTATUS_OBSOLETO", contexto.getIdConfiguracion());
				String allStatus[] = estadoDefecto.split(";");
				
				if(evitarDuplicidad.equalsIgnoreCase("S")){
					egea.getVerbose().reportMsg(thisMethod + " => evitar duplicidad de defectos activado. Comprobando existencia y estado del defecto en " + gestorBugs + "...");
					// estado is true when a new defect may be created, and false when one linked
					// in Teckel must be reused instead.
					estado = checkDefectoBD(egea, estadoDefecto, nombreScript, gestorBugs, allStatus);
				}			
			}
			
			boolean vinculado = false;
			
			// && binds before ||, so this reads as (S and manager and estado) or (N and manager)
			// or (empty and manager). Outside CF mode evitarDuplicidad stays "", so a defect is
			// always created when gestorBugs is not null. Any other CHKDUPLICIDADBUG value matches
			// neither branch, and "" is returned.
			if(evitarDuplicidad.equalsIgnoreCase("S") && gestorBugs != null && estado || evitarDuplicidad.equalsIgnoreCase("N") && gestorBugs != null || evitarDuplicidad.isEmpty() && gestorBugs != null){
				
				if(gestorBugs.equals("MANTIS")){
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Mantis...");			
					MantisBean mb = new MantisBean(egea, nombreScript);
					MantisManager mt = new MantisManager(egea, mb.getUrl(), mb.getUser(), mb.getPass(), mb.getProyecto());
					idDefecto = mt.reportaDefecto(mb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Mantis. idDefecto=" + idDefecto);
						
				}else if(gestorBugs.equals("JIRA")) {
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Jira...");			
					// The CP manager decides whether the new issue is linked right away. ZEPHYR
					// and XRAY - SERVER are linked here, and vinculado stops the block at the end
					// from linking it again.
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
					// The defect goes to the *Defecto project and credentials. The test plan and
					// run are still the ones of the CP side.
					AzureManager azr = new AzureManager(egea, azb.getUrlDefecto(), azb.getUserDefecto(), azb.getTokenDefecto(), azb.getProyectoDefecto(), azb.getTestPlan(), azb.getIdRun());
					idDefecto = azr.reportaDefecto(azb.getTitulo(), trazas, datos, rutaEvidencias);
					egea.getVerbose().reportMsg(thisMethod + " => defecto creado en Azure DevOps. idDefecto=" + idDefecto);		
					
				}else if(gestorBugs.equals("ALM / OCTANE")){
					//Crea el defecto en Alm Octane
					egea.getVerbose().reportMsg(thisMethod + " => realizando reporte de defecto a Alm Octane...");			
					String gestorCP = egea.getGestorCPs();
					OctaneBean ob = new OctaneBean(egea, nombreScript);
					// The 5-argument overload creates the Octane defect without release, suite or
					// run names, and with the defect module, so no run id is attached. The
					// idInterno overload passes the suite data and the run id stored by
					// reportResultadoCP.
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
				// Spaces become "+" so the manager name survives the query string. "ALM / OCTANE"
				// is sent as "ALM+/+OCTANE", and the other characters are not encoded.
				String gest = gestorBugs.replaceAll(" ", "+");
			
				egea.getVerbose().reportMsg(thisMethod + " => consultando en Teckel los defectos asociados al caso de prueba...");
				// Reuse path: the same Teckel query as in checkDefectoBD, taking only the first
				// id. "34;35" yields "34". vinculado is never set on this path, so the block
				// further down links the reused defect to the current execution when the CP
				// manager is ZEPHYR or ALM / OCTANE.
				String listaDefectos = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=checkDefectoBD&idPlanif=" + idPlanif + "&gestor=" + gest + "&nombreCP=" + nombreScript + "&externalID=" + externalId);
				String allIdDefectos[] = listaDefectos.split(";");
				idDefecto = allIdDefectos[0];
										
			}
							
			//Se reflejará la información del defecto en la base de datos de Teckel.
			if(egea.getModo().equals("CF") && !idDefecto.equals("")){
				// The defect is recorded in Teckel whether it was just created or reused. An empty
				// id, for example from ALM / QC or an unknown manager, skips this.
				egea.getVerbose().reportMsg(thisMethod + " => modo CF. Se va a reflejar la informacion del defecto en Teckel...");
				doReportaDefectoBD(egea, idDefecto, nombreScript, trazas, gestorBugs);
				egea.getVerbose().reportMsg(thisMethod + " => informacion del defecto guardada en Teckel. idDefecto=" + idDefecto);
			}
			
			// Enlaza el defecto con la ejecución de Zephyr o de Alm Octane, si no se enlazó ya antes
			if(egea.getModo().equals("CF") && !vinculado){
				// This block does not check idDefecto. vinculado only records whether a branch
				// above already linked the defect. linkIssueToTestExecution then dispatches on
				// gestorBugs, and it does nothing for managers other than JIRA, JIRA - CLOUD and
				// ALM / OCTANE.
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
		
		// Callers store this in bugId, which is then passed to the CP managers with the result.
		return idDefecto;
		
	}

	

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
			boolean vinculado = false;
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
					idDefecto = reportaDefectoTeckel(egea, nombreScript, idInterno, trazas, rutaEvidencias, gestorBugs);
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
					// The run id comes from the static value that reportResultadoCP stored after
					// reporting the result. If the result for this script has not been reported to
					// ALM / OCTANE first, the value from an earlier script, or none, is used.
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

	/**
	 * Step-level result. Only ZEPHYR sends anything; the other managers only log.
	 */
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
					// Zephyr identifies the case by the cycle id the manager resolves, and the
					// step by its position ordenStep.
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

	/**
	 * Step-level result keyed by idInterno. As in the overload above, only ZEPHYR sends anything.
	 */
	public static void reportResultadoStep(EgeaCom egea, String gestorCPs, String nombreScript, String idInterno, int ordenStep, String trazas, String resultado) throws Exception {
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." +  new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => gestorCPs=" + gestorCPs + " - nombreScript=" + nombreScript + " - resultado=" + resultado + " - trazas(acortado)=" + trazas.substring(0, (trazas.length()>25)?25:trazas.length()));	
		try {
			if (gestorCPs != null) {
				String idTestPlan=InfoProvider.getIdTestPlanPlanificacion(egea);
				String nombreProyecto=InfoProvider.getNombreProyecto(egea);
				// Resolved before the dispatch, so a lookup failure is printed and skips the
				// report for every manager.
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
	}
	/*
	 * Metodo que dada la informacion de un CP (correspondiente al identificador
	 * que aparece en Teckel), reporta el defecto a una herramienta de gestión
	 * de bugs: Mantis, Jira, Teckel, Azure DevOps, Alm Octane o Jira Cloud
	 */
	public static String reportaStepBug(EgeaCom egea, String gestorBugs, String nombreScript, int ordenStep, String trazas, String categoriaBug, HashMap<String, String> datos)
			throws Exception {

		// Same decision flow as reportResultadoBug. For JIRA with ZEPHYR it also links the defect
		// to step ordenStep before linking it to the execution.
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

			boolean vinculado = false; // indica si el defecto ya se ha vinculado al caso de prueba

			// Same precedence as in reportResultadoBug: outside CF mode a defect is created
			// whenever gestorBugs is not null.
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
						// The step link comes first. If it throws, the execution link and
						// vinculado are skipped, and the catch prints the error.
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
				// A defect that already exists is reused under the first id Teckel returns, and it
				// is also linked to this step by the block further down when the CP manager is
				// ZEPHYR.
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
						// Runs even when idDefecto is "". linkIssueToStep only acts for JIRA with
						// ZEPHYR.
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

	// rutaEvidencias es la ruta donde estan las evidencias del script en la planificacion actual
	// datos se le pasa al gestor de defectos junto con las trazas
	
	public static String reportaStepBug(EgeaCom egea, String gestorBugs, String nombreScript, String idInterno, int ordenStep, String trazas, String categoriaBug, HashMap<String, String> datos) throws Exception {
		
		// idInterno variant. Duplicate check, Teckel record and external id use idInterno; linking
		// uses nombreScript.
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
						
			boolean vinculado = false; 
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
					idDefecto = reportaDefectoTeckel(egea, nombreScript, idInterno, trazas, rutaEvidencias, gestorBugs);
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
					// Like reportResultadoBug with idInterno, the run id comes from the value
					// reportResultadoCP stored statically.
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
					// Same fallback linking as the overload without idInterno, including the step
					// link for ZEPHYR.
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

	/**
	 * Decides whether a new defect may be created for nombreScript. It returns true when no defect
	 * is linked in Teckel, or when every linked defect allows a new one. It returns false as soon
	 * as one linked defect does not, and the caller then reuses the first id Teckel returns.
	 */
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
		// Teckel answers with the ids of defects already linked to this case, separated by ";",
		// for example "12;15". An empty body means none are linked.
		String idDefecto = egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea()+ "?s=checkDefectoBD&idPlanif="+idPlanif+"&gestor="+gest+"&nombreCP="+nombreScript+"&externalID="+externalId);
		String estado = "";
		String[] allIdDefectos = idDefecto.split(";");
		egea.getVerbose().reportMsg(thisMethod+" => relacion de defectos asociados al caso de prueba registrados en Teckel: "+Arrays.toString(allIdDefectos));
		boolean[] crearIssue=null;
		// An empty Teckel response still splits into one empty element, so the loop below runs
		// once and skips its body. crearIssue stays null, and the method returns true.
		if (!idDefecto.isEmpty()) {
			crearIssue = new boolean[allIdDefectos.length];
		}
		// These counters are declared outside the loop, so any branch that does not assign them
		// carries over the values from the previous defect id.
		int numTrazasBD = 0;
		int numTrazasGestor = 0;
		for (int i = 0; i < allIdDefectos.length; i++) { // bucle para verificar el estado de todos los defectos asociados al CP
			if (!idDefecto.isEmpty()) { // si hay registrado algun defecto asociado en la bd, se comprueba ese defecto
				if (gestorBugs.equals("MANTIS")) {
					egea.getVerbose().reportMsg(thisMethod+" => consultando en Mantis el estado del defecto="+allIdDefectos[i]);
					MantisBean mb = new MantisBean(egea, nombreScript);
					MantisManager mt = new MantisManager(egea, mb.getUrl(),mb.getUser(), mb.getPass(), mb.getProyecto());
					estado = mt.getStatusIssue(allIdDefectos[i]);
					
					// When the manager returns no status, the defect is treated as being in the
					// first obsolete status, and the manager count becomes -1. Any recounted BD
					// value is at least 1, so the counts then differ and creation is allowed.
					// Unlike the managers below, a failure in getStatusIssue here is not caught
					// locally: it leaves this method, the caller's catch prints it, and no id is
					// returned.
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
						// A failed status or count query takes the same path as an empty Mantis
						// status: first obsolete status and count -1, which allows a new defect.
						estado = allStatus[0];
						numTrazasGestor = -1;
					}

					egea.getVerbose().reportMsg(thisMethod+" => estado="+estado);

					numTrazasBD = InfoProvider.getCountTrazasDB(egea, idPlanif, nombreScript);
					
				} else if (gestorBugs.equals("ALM / QC")) {
					// ALM / QC: sin consulta de estado

				} else if (gestorBugs.equals("TECKEL")) {

					egea.getVerbose().reportMsg(thisMethod+" => consultando en Teckel el estado del defecto="+allIdDefectos[i]);
					// Only the status is queried for TECKEL. numTrazasBD and numTrazasGestor keep
					// the values left by the previous defect in the loop, or 0 and 0 on the first
					// one, so the decision rests on the status match.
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
				// Statuses are compared ignoring case. Each matching entry calls updateDefectoBD,
				// so an obsolete status listed twice in BUGSTATUS_OBSOLETO sends the update twice.
				for (int j = 0; j < allStatus.length; j++) { // bucle para verificar que el estado de defecto cumple con el alguno de estos estados
					if (allStatus[j].equalsIgnoreCase(estado)) {
						igual = true;
						egea.getVerbose().reportMsg(thisMethod+" => sincronizando informacion entre Teckel y la herramienta de gestion de defectos...");
						updateDefectoBD(egea, nombreScript, allIdDefectos[i]);
					}
				}
				
				// The BD count is recalculated from the script's trace log only when it disagrees
				// with the manager. "a\nb\nc" counts as 3. An empty or null log keeps the value
				// from getCountTrazasDB.
				if(numTrazasBD!=numTrazasGestor) {
					String trazasBD = egea.getTrazaLog(nombreScript);
					if(trazasBD != null && trazasBD.length() > 0) {
						String[] trazasBDSplit = trazasBD.split("\n");
						numTrazasBD = trazasBDSplit.length;
					} else {
						egea.getVerbose().reportMsg(thisMethod+" => sin trazas en la base de datos");
					}
				}
				
				// Reading of the three branches: crearIssue[i] is true whenever the two trace
				// counts differ, and also when the status matched and the counts are equal. It is
				// false only when the status matched no obsolete entry and the counts are equal.
				// For example, with "Resolved;Closed", status "Open" and counts 3/3 gives false,
				// "Open" with 3/4 gives true, and "Closed" with 3/3 gives true.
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
			// A single false entry makes the whole result false. With ids "12;15", where 12 allows
			// creation and 15 does not, no new defect is created.
			return res; // se realiza el reporte solo si todos los defectos asociados lo permiten
		} else {
			return res; // se realiza el reporte del defecto porque no hay ningun defecto asociado en la BD
		}
	}
	
	/**
	 * Same decision as the overload without idInterno. The external id and the BD trace count are
	 * looked up with idInterno, and the BD update is also sent with it.
	 */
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
			
			// igual is reset for every defect id, so a match on one id does not carry over to the
			// next.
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
				
					// The recount uses the trace log filtered by idInterno, so the count compares
					// only the traces of this step.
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
					
					// The conditions here give the same result as the overload without idInterno:
					// false only when the status is not obsolete and the trace counts agree.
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
	
	/**
	 * Links an existing defect to the test and execution. The dispatch is on the bug manager;
	 * there is no try, so failures go to the caller. A null gestorBugs or CP manager makes the
	 * switch throw.
	 */
	public static void linkIssueToTestExecution(EgeaCom egea, String nombreScript, String idDefecto, String gestorBugs) throws Exception {
		
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() +
				"." + new Throwable().getStackTrace()[0].getMethodName();
		
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idDefecto=" + idDefecto + " - gestorBugs=" + gestorBugs);

		switch(gestorBugs) {
		
			case "JIRA":
				
				String gestorCPs = egea.getGestorCPs();
			
				switch(gestorCPs) {
				
				case "ZEPHYR":
					
					ZephyrBean zb = new ZephyrBean(egea,nombreScript);
					ZephyrManager zp = new ZephyrManager(egea, zb.getUrlZephyr(), zb.getUserZephyr(), zb.getPassZephyr(), zb.getProyecto(), zb.getCiclo(), zb.getVersion(), zb.getFolder());
					
					// Here the Zephyr cycle takes the test-plan position in the external id
					// lookup.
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
			
			// This case does not look at the CP manager; it always links through the Xray Cloud
			// bean of the script.
			case "JIRA - CLOUD":
				
				XrayCloudBean xcb = new XrayCloudBean(egea, nombreScript);
				XrayCloudManager xcm = new XrayCloudManager(egea, xcb.getClientId(), xcb.getClientSecret(), xcb.getProjectName(), xcb.getTestPlanName(), xcb.getTestExecutionName());
				
				String testCaseId = egea.getExternalIdCP(nombreScript, xcb.getTestPlanId());
				
				xcm.apiLinkDefectToTest(testCaseId, idDefecto);

				break;		
				
			case "ALM / OCTANE":
				
				OctaneBean ob = new OctaneBean(egea, nombreScript);
				OctaneManager om = new OctaneManager(egea, ob.getUrlDefecto(), ob.getClientIdDefecto(), ob.getClientSecretDefecto(), ob.getSharedSpaceIdDefecto(), ob.getWorkspaceIdDefecto(), null, ob.getTestSuiteName(), ob.getSuiteRunName(), ob.getAppModuleName());
				
				// Test id and run id must be set before the two link calls. The run id is the one
				// stored by the last Octane result report, so that report must come first.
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
	
	/**
	 * Only JIRA defects with the ZEPHYR CP manager are linked to a step. The other cases return
	 * without doing anything; only the default case logs.
	 */
	public static void linkIssueToStep(EgeaCom egea, String nombreScript, String idDefecto, int numeroStep, String gestorBugs) throws Exception {
		
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() +
				"." + new Throwable().getStackTrace()[0].getMethodName();
		
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - idDefecto=" + idDefecto + " - gestorBugs=" + gestorBugs);

		switch(gestorBugs) {
		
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



	/**
	 * Returns Teckel's response body unchanged. checkDefectoBD compares it, ignoring case, with
	 * the obsolete statuses.
	 */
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
		// Creates the defect in Teckel itself. Every text value is encoded; idPlanif, idPaquete
		// and cpExternalId are sent as given.
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - desc=" + desc.substring(0,desc.length()>25 ? 25 : desc.length()) + " - rutaEvidencias=" + rutaEvidencias + " - gestorBugs=" + gestorBugs);
		
		egea.getVerbose().reportMsg(thisMethod + " => recuperando informacion del contexto...");
		Contexto contexto = egea.getContexto();
		String idPlanif = contexto.getIdPlanificacion();
		String idPaquete = contexto.getIdPaquete();
		String idTestPlan = InfoProvider.getIdTestPlanPlanificacion(egea);
		String nombreProyecto = InfoProvider.getNombreProyecto(egea);
		// The bug project name comes from egea, not from the bean used by the other bug managers.
		String nombreProyectoBug = egea.getNombreProyectoBug();
		String cpExternalId = InfoProvider.getExternalIdCP(egea, nombreScript,idTestPlan, nombreProyecto);
		String titulo = InfoProvider.getNombreCP(egea, cpExternalId, idTestPlan,nombreScript);
		String estado = "NUEVO";
		
		// Tratamos textos para enviar por GET
		titulo = URLEncoder.encode(titulo, "UTF-8");
		desc = URLEncoder.encode(desc, "UTF-8");
		gestorBugs = URLEncoder.encode(gestorBugs, "UTF-8");
		nombreProyectoBug = URLEncoder.encode(nombreProyectoBug, "UTF-8");
		nombreScript = URLEncoder.encode(nombreScript, "UTF-8");
		// Backslashes are doubled before encoding: "C:\evid" becomes "C:\\evid" and then
		// "C%3A%5C%5Cevid", so the server decodes two backslashes per separator.
		rutaEvidencias = URLEncoder.encode(rutaEvidencias.replace("\\", "\\\\"), "UTF-8");
		
		// Envio de la peticion
		egea.getVerbose().reportMsg(thisMethod + " => creando defecto en Teckel...");
		// The response body is taken as the new defect id. An empty body stays "" and skips the
		// Teckel record in the caller.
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
		// Same as the overload above, with the external id resolved by idInterno.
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
		nombreProyectoBug = URLEncoder.encode(nombreProyectoBug, "UTF-8");
		nombreScript = URLEncoder.encode(nombreScript, "UTF-8");
		rutaEvidencias = URLEncoder.encode(rutaEvidencias.replace("\\", "\\\\"), "UTF-8");
		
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
		// Creates a run in the CP manager and returns its id. Only AZURE DEVOPS is handled; every
		// other manager gets "".
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - Nombre Ejecución=" + nameVETP );
		String idVETP = "";
		Contexto contexto = egea.getContexto();
		String gestorCPs = egea.getPropiedad("GESTORCPS",contexto.getIdConfiguracion());
		// No try and no null check: a null GESTORCPS throws a NullPointerException to the caller.
		switch (gestorCPs) {
		case "AZURE DEVOPS":
			AzureDevopsBean azb = new AzureDevopsBean(egea, nombreScript);
			// No run id is passed because the run is what is being created.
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
		// Step-level counterpart of reportaResultadoHerramientas. It uses the same property checks
		// and ordering, but calls reportaResultadoStep and reportaStepBug.
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - ordenStep=" + ordenStep + " - trazas(acortado)=" + trazas.substring(0, trazas.length() > 25 ? 25 : trazas.length()) + " - resultado=" + resultado);
		// Unlike reportaResultadoHerramientas, bugId is not cleared here. If no defect is reported
		// it keeps the value from an earlier call, and only the first branch overwrites it.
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
						reportaResultadoStep(egea, gestorCPs, nombreScript, ordenStep, trazas, resultado);
					}
				} else {
					egea.getVerbose().reportMsg(thisMethod + " => reportando resultado en el gestor de CPs: " + gestorCPs);
					reportaResultadoStep(egea, gestorCPs, nombreScript, ordenStep, trazas, resultado);
					egea.getVerbose().reportMsg(thisMethod + " => reporte de resultado realizado");

					// Si el CP KO reporto el Defecto, si no no hago nada
					if (scriptsYaReportanResultadosBugs != null && resultado.equals("KO") && scriptsYaReportanResultadosBugs.equals("N")) {
						// The id found here goes only to the log; bugId is not updated on this
						// path.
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
		// Same flow as the overload without idInterno, with the step and defect identified through
		// idInterno.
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
						reportResultadoStep(egea, gestorCPs, nombreScript, idInterno, ordenStep, trazas, resultado);
					}
				} else {
					egea.getVerbose().reportMsg(thisMethod + " => reportando resultado en el gestor de CPs: " + gestorCPs);
					reportResultadoStep(egea, gestorCPs, nombreScript, idInterno, ordenStep, trazas, resultado);
					egea.getVerbose().reportMsg(thisMethod + " => reporte de resultado realizado");

					// Si el CP KO reporto el Defecto, si no no hago nada
					if (scriptsYaReportanResultadosBugs != null && resultado.equals("KO") && scriptsYaReportanResultadosBugs.equals("N")) {
						// As in the overload without idInterno, this id is not stored in bugId.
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
