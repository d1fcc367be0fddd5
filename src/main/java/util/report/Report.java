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
import java.util.Date;

public class Report { 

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
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript" + nombreScript + " - nivel=" + nivel + " - resultado=" + resultado + " - mensaje(acortado)=" + mensaje.substring(0, mensaje.length()>25 ? 25: mensaje.length()));
		
		try{
			// Recuperamos la configuracion y el contexto
			Configuracion configuracion = egea.getConfiguracion ();
			Contexto contexto = egea.getContexto ();		

			// Los saltos de linea del mensaje se sustituyen por <br>
			String msg = mensaje.replaceAll("\\n", "<br>");
			// Codificamos el mensaje en UTF-8 para poder anexarlo a la peticion
			msg = URLEncoder.encode(msg, "UTF-8");
			msg = msg.replace("%27", "%27%27"); // Las comillas simples interfieren y se sustituyen por alternativa %27%27 que indica doble comilla simple
			String peticionCacheada = new SimpleDateFormat("HHmmssddMMyyyy").format(new Date()); // evitamos el cacheo de peticiones
			egea.getVerbose().reportMsg(thisMethod + " => enviando informacion a Teckel...");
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
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript" + nombreScript + " -idInterno=" + idInterno + " - nivel=" + nivel + " - resultado=" + resultado + " - mensaje(acortado)=" + mensaje.substring(0, mensaje.length()>25 ? 25: mensaje.length()));

		try{
			// Recuperamos la configuracion y el contexto
			Configuracion configuracion = egea.getConfiguracion ();
			Contexto contexto = egea.getContexto ();		

			String soporte1 = ""; 	// version en gestor de CPs
			String soporte2 = ""; 	// Folder donde se aloja el CP
		
			switch (egea.getConfiguracion ().getGestorCPs()) { 					// Opcionalidad de cada gestor de CPs
					case "ZEPHYR": 
						soporte1 = InfoProvider.getValorInfoAdicionalBuild(egea,"VERSION"); 	// version
						soporte2 = InfoProvider.getValorInfoAdicionalBuild(egea,"FOLDER"); 		// Folder/carpeta
						break;
				}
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
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript" + nombreScript + " - nivel=" + nivel + " - resultado=" + resultado + " - mensaje(acortado)=" + mensaje.substring(0, mensaje.length()>25 ? 25: mensaje.length()));

		Contexto contexto = egea.getContexto ();	

		// Recuperamos el nombre del directorio donde se almacenan los evidencias de los nodos y componemos la estructura de directorios
		 egea.getVerbose().reportMsg(thisMethod + " => recuperando propiedad RUTAEVIDENCIASNODO...");
		String rutaDirLogs = egea.getPropiedad("RUTAEVIDENCIASNODO",contexto.getIdConfiguracion())+contexto.getIdPlanificacion()+ File.separator + nombreScript;
		File ficheroLog = new File(rutaDirLogs + File.separator + nombreScript + ".log");
		egea.getVerbose().reportMsg(thisMethod + " => rutaDirLogs="+ rutaDirLogs + " - ficheroLog=" + ficheroLog.getName());
		
		// Creamos la estructura de directorios si no existe
		if (!Files.exists(Paths.get(rutaDirLogs))) { 
			egea.getVerbose().reportMsg(thisMethod + " => rutaDirLogs no existe. Creando estructura de directorios...");
			Files.createDirectories(Paths.get(rutaDirLogs)); }
		  
		// Traza mensaje
		egea.getVerbose().reportMsg(thisMethod + " => escribiendo traza en fichero de log...");
		FileWriter fw = new FileWriter(ficheroLog, true);
		BufferedWriter bw = new BufferedWriter(fw);
		PrintWriter out = new PrintWriter(bw);
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");  
		String fechaHora = dtf.format(LocalDateTime.now());  
		String traza = "[" + fechaHora + "] - " + nivel + " - " + resultado + " - " + mensaje; 
		out.println(traza);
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
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript" + nombreScript + " - idDefecto=" + idDefecto + " - gestorBugs=" + gestorBugs + " - desc(acortado)=" + desc.substring(0, desc.length()>25 ? 25: desc.length()));

		Contexto contexto = egea.getContexto ();

		egea.getVerbose().reportMsg(thisMethod + " => recuperando informacion de planificacion...");
		String idPlanif = contexto.getIdPlanificacion ();
		String idPaquete = contexto.getIdPaquete ();
		String idTestPlan= InfoProvider.getIdTestPlanPlanificacion(egea);
		String nombreProyecto=InfoProvider.getNombreProyecto(egea);
		String cpExternalId = InfoProvider.getExternalIdCP(egea,nombreScript,idTestPlan,nombreProyecto); 	// cpExternalId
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
	
	// idDefecto: id del defecto
	// nombreScript: nombre del CP que se ha ejecutado y relacionado con el defecto
	// idInterno: id de interno del paso relacionado con el defecto
	// desc: descripcion de fallo (incluida en el defecto)
	// gestorBugs: gestor de defectos de destino
	
	// Como el anterior pero con id interno
	public static void doReportaDefectoBD(EgeaCom egea, String idDefecto, String nombreScript, String idInterno, String desc, String gestorBugs) throws Exception {
	 	// Traza cabecera de llamada
		String thisMethod = new Throwable().getStackTrace()[0].getClassName() + "." + new Throwable().getStackTrace()[0].getMethodName();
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
		egea.getVerbose().reportMsg(thisMethod + " => nombreScript=" + nombreScript + " - resultado=" + resultado);
		
		Contexto contexto = egea.getContexto ();
			
		try {
			egea.getVerbose().reportMsg(thisMethod + " => enviando informacion a Teckel...");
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
			egea.getVerbose().reportMsg(thisMethod + " => http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=reportaResultadoBDByIdInterno&idPlanif=" + contexto.getIdPlanificacion() + "&idPaq=" + contexto.getIdPaquete() + "&idInterno=" + idInterno + "&r=" + resultado + "&soporte1=" + soporte1 + "&soporte2=" + soporte2);
			egea.getHttp().get("http://" + egea.getConfiguracion().getServidor() + ":" + egea.getConfiguracion().getPuertoServidor() + egea.getConfiguracion().getEndpointEgea() + "?s=reportaResultadoBDByIdInterno&idPlanif=" + contexto.getIdPlanificacion() + "&idPaq=" + contexto.getIdPaquete() + "&idInterno=" + idInterno + "&r=" + resultado + "&soporte1=" + soporte1 + "&soporte2=" + soporte2);
			egea.getVerbose().reportMsg(thisMethod + " => informacion enviada");
		}catch (Exception e) {e.printStackTrace();}
	
	}

}
