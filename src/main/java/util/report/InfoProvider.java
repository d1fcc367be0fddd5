/*
 * Resolves test-case and planning data for the running script. In mode "CF" it sends GET requests
 * through egea.getHttp().get, building each URL from getServidor, getPuertoServidor and
 * getEndpointEgea plus an "s" selector and query parameters, and uses the response body as the
 * value. In other modes some lookups scan a scripts spreadsheet instead, and others return only an
 * empty value. Four static fields cache results, with "" meaning not yet fetched. They are shared
 * by every caller in the JVM and, once set, are returned whatever arguments later calls pass. When
 * the case manager is "ZEPHYR", the lookups first call getValorInfoAdicionalBuild for VERSION and
 * FOLDER and send the results as soporte1 and soporte2.
 */
package util.report;

import com.EgeaCom;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import util.xls.XLSManager;

public class InfoProvider {
	
	/**
	 * Cache for getNombreCP; because "" means not resolved, an empty answer from the server or
	 * spreadsheet leads to a fresh lookup on the next call.
	 */
	private static String nombreCP = "";
	/**
	 * Caches for getIdTestPlanPlanificacion and getNombreProyecto, kept with the same empty-string
	 * rule.
	 */
	private static String idTestPlanPlanificacion = "";
	private static String nombreProyecto = "";
	/**
	 * Written by both getExternalIdCP overloads; the five-argument one overwrites it on every CF
	 * call, which changes what the four-argument overload later returns from its cache.
	 */
	private static String externalIdCP = "";
	
	/**
	 * Returns the cached name if set. Otherwise, in CF mode it asks the server by external id,
	 * test plan and configuration. In any other mode it takes column 2 of the first spreadsheet
	 * row whose column 0 equals nombreScript; if no row matches, nombreCP stays "" and "" is
	 * returned.
	 */
	public static String getNombreCP (EgeaCom egea, String externalId, String idTestPlan, String nombreScript) throws Exception {
		
		// Frame 0 of a fresh Throwable's stack trace is this method, so the prefix reads like
		// "util.report.InfoProvider.getNombreCP" and is used only for log messages.
		String thisMethod = (new Throwable()).getStackTrace()[0].getClassName()+"."+(new Throwable()).getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod+" => externaId="+externalId+" - idTestPlan="+idTestPlan+" - nombreScript="+nombreScript);
		if (nombreCP.equals("")) {
			if (egea.getModo().equals("CF")) {
				egea.getVerbose().reportMsg(thisMethod+" => modo CF. Enviando peticion a Teckel...");
				String idConfiguracion = egea.getContexto().getIdConfiguracion();
				
				String soporte1 = "";
				String soporte2 = "";
				// Only the "ZEPHYR" case fills the support values; for any other manager both stay
				// "" and are still sent as empty parameters.
				switch (egea.getConfiguracion().getGestorCPs()) {
				case "ZEPHYR":
					soporte1 = getValorInfoAdicionalBuild(egea, "VERSION");
					soporte2 = getValorInfoAdicionalBuild(egea, "FOLDER");
					break;
				}
				// Encoding keeps spaces or reserved characters in these values from breaking the
				// query string, for example a space becomes "+"; externalId, idTestPlan and
				// idConfiguracion are concatenated as they are, so they must already be URL-safe.
				soporte1 = URLEncoder.encode(soporte1, "UTF-8");
				soporte2 = URLEncoder.encode(soporte2, "UTF-8");
				egea.getVerbose().reportMsg(thisMethod+" => soporte1="+soporte1+" - soporte2="+soporte2);
				
				// The response body becomes the cached name directly; the "s" parameter selects
				// the server operation.
				nombreCP = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getNombreCP&id="+externalId+"&idTestPlan="+idTestPlan+"&idConfiguracion="+idConfiguracion+"&soporte1="+soporte1+"&soporte2="+soporte2);
				egea.getVerbose().reportMsg(thisMethod+" => peticion enviada. nombreCP="+nombreCP);
			} else {
				egea.getVerbose().reportMsg(thisMethod+" => modo SF. Leyendo informacion desde fichero excel "+egea.getConfiguracion().getRutaRaiz()+"src"+File.separator+egea.getConfiguracion().getFicheroScripts()+"...");
				// Sheet 0 of the scripts file under the root path's src directory is opened again
				// on every uncached call.
				XLSManager xls = new XLSManager(egea.getConfiguracion().getRutaRaiz()+"src"+File.separator+egea.getConfiguracion().getFicheroScripts(), 0);
				int numFilas = xls.getNumFilas();
				boolean enc = false;
				// Scanning starts at row 1, so row 0 is never compared, the bound includes
				// numFilas itself, and enc stops the loop at the first match.
				for (int i = 1; i <= numFilas && !enc; i++) {
					String scriptIt = xls.getCellData(i, 0);
					if (scriptIt.equals(nombreScript)) {
						nombreCP = xls.getCellData(i, 2);
						enc = true;
					}
				}
				egea.getVerbose().reportMsg(thisMethod+" => fichero leido. nombreCP="+nombreCP);
			}
		}
		
		// After the first non-empty result, later calls return it even for a different script or
		// test plan.
		return nombreCP;
	}
	
	/**
	 * Fetches the test plan of the current planning id once; on failure the exception is printed
	 * and rethrown while the cache stays "", so the next call retries.
	 */
	public static String getIdTestPlanPlanificacion (EgeaCom egea) throws Exception {
		
		String thisMethod = (new Throwable()).getStackTrace()[0].getClassName()+"."+(new Throwable()).getStackTrace()[0].getMethodName();
        if (idTestPlanPlanificacion.equals("")) {
        	String idPlanificacion = egea.getContexto().getIdPlanificacion();
      
        	try {
        		egea.getVerbose().reportMsg(thisMethod+" => idPlanificacion="+idPlanificacion+". Enviando peticion a Teckel...");
        		idTestPlanPlanificacion = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getIdTestPlanPlanificacion&idPlanif="+idPlanificacion);
        		egea.getVerbose().reportMsg(thisMethod+" => peticion enviada. idTestPlanPlanificacion="+idTestPlanPlanificacion);
        	} catch (Exception e) {
        		e.printStackTrace();
        		throw e;
        	}
        }
        return idTestPlanPlanificacion;
    }
    
	/**
	 * Same caching and retry rule as getIdTestPlanPlanificacion, but the server operation returns
	 * the project name of the planning.
	 */
	public static String getNombreProyecto (EgeaCom egea) throws Exception {
		
		String thisMethod = (new Throwable()).getStackTrace()[0].getClassName()+"."+(new Throwable()).getStackTrace()[0].getMethodName();
		if (nombreProyecto.equals("")) {
			String idPlanificacion = egea.getContexto().getIdPlanificacion();
      
        	try {
        		egea.getVerbose().reportMsg(thisMethod+" => idPlanificacion="+idPlanificacion+". Enviando peticion a Teckel...");
				nombreProyecto = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getNombreTestProjectTestLink&idPlanif="+idPlanificacion);
				egea.getVerbose().reportMsg(thisMethod+" => peticion enviada. nombreProyecto="+nombreProyecto);
        	} catch (Exception e) {
        		e.printStackTrace();
        		throw e;
        	}
        }
        return nombreProyecto;
    }
	
	/**
	 * Cached like getNombreCP; in CF mode the project and script names are URL-encoded before the
	 * request, and in other modes column 1 of the matching spreadsheet row is taken.
	 */
	public static String getExternalIdCP (EgeaCom egea, String nombreScript, String idTestPlan, String nombreProyecto) throws Exception {
		
		String thisMethod = (new Throwable()).getStackTrace()[0].getClassName()+"."+(new Throwable()).getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod+" => nombreScript="+nombreScript+" - idTestPlan="+idTestPlan+" - nombreProyecto="+nombreProyecto);
		if (externalIdCP.equals("")) {
			if (egea.getModo().equals("CF")) {
				egea.getVerbose().reportMsg(thisMethod+" => modo CF");
				String idConfiguracion = egea.getContexto().getIdConfiguracion();
				// Reassigning the parameter to its encoded form affects only this call; the log
				// line above already printed the raw value.
				nombreProyecto = URLEncoder.encode(nombreProyecto, "UTF-8");
				
				String soporte1 = "";
				String soporte2 = "";
				switch (egea.getConfiguracion().getGestorCPs()) {
				case "ZEPHYR":
					soporte1 = getValorInfoAdicionalBuild(egea, "VERSION");
					soporte2 = getValorInfoAdicionalBuild(egea, "FOLDER");
					break;
				}
				soporte1 = URLEncoder.encode(soporte1, "UTF-8");
				soporte2 = URLEncoder.encode(soporte2, "UTF-8");
				egea.getVerbose().reportMsg(thisMethod+" => soporte1="+soporte1+" - soporte2="+soporte2);
				egea.getVerbose().reportMsg(thisMethod+" => enviando peticion a Teckel...");
				// The script name goes in the cp parameter and is encoded here, while idTestPlan
				// and idConfiguracion are sent as they are.
				externalIdCP = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getExternalIdTestLink&cp="+URLEncoder.encode(nombreScript, "UTF-8")+"&idTestPlan="+idTestPlan+"&nombreProyecto="+nombreProyecto+"&idConfiguracion="+idConfiguracion+"&soporte1="+soporte1+"&soporte2="+soporte2);
				egea.getVerbose().reportMsg(thisMethod+" => peticion enviada. externalIdCP="+externalIdCP);
			} else {
				egea.getVerbose().reportMsg(thisMethod+" => modo SF. Leyendo informacion desde fichero excel "+egea.getConfiguracion().getRutaRaiz()+"src"+File.separator+egea.getConfiguracion().getFicheroScripts()+"...");
				XLSManager xls = new XLSManager(egea.getConfiguracion().getRutaRaiz()+"src"+File.separator+egea.getConfiguracion().getFicheroScripts(), 0);
				int numFilas = xls.getNumFilas();
				boolean enc = false;
				for (int i = 1; i <= numFilas && !enc; i++) {
					String scriptIt = xls.getCellData(i, 0);
					if (scriptIt.equals(nombreScript)) {
						externalIdCP = xls.getCellData(i, 1);
						enc = true;
					}
				}
				egea.getVerbose().reportMsg(thisMethod+" => fichero leido. externalIdCP="+externalIdCP);
			}
		}
		
    	return externalIdCP;
	}
	
	/**
	 * Unlike the four-argument overload it ignores the cache and queries on every CF call, storing
	 * the answer in externalIdCP. In any other mode it only logs and returns whatever externalIdCP
	 * already holds, which may be "" or a value cached by an earlier call.
	 */
	public static String getExternalIdCP (EgeaCom egea, String nombreScript, String idInterno, String idTestPlan, String nombreProyecto) throws Exception {
		
		String thisMethod = (new Throwable()).getStackTrace()[0].getClassName()+"."+(new Throwable()).getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod+" => nombreScript="+nombreScript+" -idInterno="+idInterno+" - idTestPlan="+idTestPlan+" - nombreProyecto="+nombreProyecto);
		if (egea.getModo().equals("CF")) {
			egea.getVerbose().reportMsg(thisMethod+" => modo CF");
			String idConfiguracion = egea.getContexto().getIdConfiguracion();
			nombreProyecto = URLEncoder.encode(nombreProyecto, "UTF-8");
				
			String soporte1 = "";
			String soporte2 = "";
			switch (egea.getConfiguracion().getGestorCPs()) {
			case "ZEPHYR":
				soporte1 = getValorInfoAdicionalBuild(egea, "VERSION");
				soporte2 = getValorInfoAdicionalBuild(egea, "FOLDER");
				break;
			}
			soporte1 = URLEncoder.encode(soporte1, "UTF-8");
			soporte2 = URLEncoder.encode(soporte2, "UTF-8");
			egea.getVerbose().reportMsg(thisMethod+" => soporte1="+soporte1+" - soporte2="+soporte2);
			egea.getVerbose().reportMsg(thisMethod+" => enviando peticion a Teckel...");
			externalIdCP = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getExternalIdByInternalId&cp="+URLEncoder.encode(nombreScript, "UTF-8")+"&idInterno="+idInterno+"&idTestPlan="+idTestPlan+"&nombreProyecto="+nombreProyecto+"&idConfiguracion="+idConfiguracion+"&soporte1="+soporte1+"&soporte2="+soporte2);
			egea.getVerbose().reportMsg(thisMethod+" => peticion enviada. externalIdCP="+externalIdCP);
		} else {
			egea.getVerbose().reportMsg(thisMethod+" => no soportado en modo SF");
		}
		
    	return externalIdCP;
	}
	
	/**
	 * Returns the support values the server holds for a script. Outside CF mode, or when the
	 * response is null or empty, the result is the two-slot array with both entries null.
	 */
	public static String[] getSoportes (EgeaCom egea, String nombreScript, String idTestPlan, String nombreProyecto) throws Exception {
		
		String thisMethod = (new Throwable()).getStackTrace()[0].getClassName()+"."+(new Throwable()).getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod+" => nombreScript="+nombreScript+" - idTestPlan="+idTestPlan+" - nombreProyecto="+nombreProyecto);
		String[] soportes = new String[2];
		if (egea.getModo().equals("CF")) {
			egea.getVerbose().reportMsg(thisMethod+" => modo CF");
			String idConfiguracion = egea.getContexto().getIdConfiguracion();
			nombreProyecto = URLEncoder.encode(nombreProyecto, "UTF-8");
			
			String soporte1 = "";
			String soporte2 = "";
			switch (egea.getConfiguracion().getGestorCPs()) {
			case "ZEPHYR":
				soporte1 = getValorInfoAdicionalBuild(egea, "VERSION");
				soporte2 = getValorInfoAdicionalBuild(egea, "FOLDER");
				break;
			}
			soporte1 = URLEncoder.encode(soporte1, "UTF-8");
			soporte2 = URLEncoder.encode(soporte2, "UTF-8");
			egea.getVerbose().reportMsg(thisMethod+" => enviando peticion a Teckel...");
			String soporteString = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getSoportesPorNombre&cp="+URLEncoder.encode(nombreScript, "UTF-8")+"&idTestPlan="+idTestPlan+"&nombreProyecto="+nombreProyecto+"&idConfiguracion="+idConfiguracion+"&soporte1="+soporte1+"&soporte2="+soporte2);
			// Splitting on "_---_" makes the array length follow the response: "A_---_B" gives
			// {"A","B"}, and a response without the separator gives one element.
			if (soporteString != null && !soporteString.isEmpty()) soportes = soporteString.split("_---_");
			egea.getVerbose().reportMsg(thisMethod+" => peticion enviada. externalIdCP="+externalIdCP);
		} else {
			egea.getVerbose().reportMsg(thisMethod+" => no soportado en modo SF");
		}
		
    	return soportes;
	}
	
	/**
	 * Reads one additional build field of the current planning, such as "VERSION" or "FOLDER",
	 * with nombreCampo sent unencoded. Only CF mode queries; "SF" logs, and any other mode returns
	 * "" without a message.
	 */
	public static String getValorInfoAdicionalBuild (EgeaCom egea, String nombreCampo) throws Exception {
		
		String thisMethod = (new Throwable()).getStackTrace()[0].getClassName()+"."+(new Throwable()).getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod);
		String valor = "";
		if (egea.getModo().equals("CF")) {
			String idPlanificacion = egea.getContexto().getIdPlanificacion();
			valor = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getValorInfoAdicionalBuild&idplanificacion="+idPlanificacion+"&nombrecampo="+nombreCampo);
		} else if (egea.getModo().equals("SF")) {
			egea.getVerbose().reportMsg(thisMethod+" => no soportado en modo SF");
		}
		return valor;
	}
	
	/**
	 * In CF mode the version name comes from the server by planning id, in SF mode from the
	 * configuration's getZpVersion, and in any other mode the result is "".
	 */
	public static String getZephyrVersion (EgeaCom egea) throws Exception {
		
		String thisMethod = (new Throwable()).getStackTrace()[0].getClassName()+"."+(new Throwable()).getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod);
		String version = "";
		if (egea.getModo().equals("CF")) {
			String idPlanificacion = egea.getContexto().getIdPlanificacion();
			version = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getNombreVersionZephyrByIdPlanificacion&idplanificacion="+idPlanificacion);
		} else if (egea.getModo().equals("SF")) {
			version = egea.getConfiguracion().getZpVersion();
		}
		return version;
	}
	
	/**
	 * Follows the same mode rules as getZephyrVersion, using the folder operation and getZpFolder.
	 */
	public static String getZephyrFolder (EgeaCom egea) throws Exception {
		
		String thisMethod = (new Throwable()).getStackTrace()[0].getClassName()+"."+(new Throwable()).getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod);
		String folder = "";
		if (egea.getModo().equals("CF")) {
			String idPlanificacion = egea.getContexto().getIdPlanificacion();
			folder = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getNombreFolderZephyrByIdPlanificacion&idplanificacion="+idPlanificacion);
		} else if (egea.getModo().equals("SF")) {
			folder = egea.getConfiguracion().getZpFolder();
		}
		return folder;
	}
	
	/**
	 * Asks the server for a version id built from project, planning, test plan and configuration
	 * ids; nothing is cached, and any mode other than CF returns "".
	 */
	public static String getZephyrVersionId (EgeaCom egea, String idProyecto, String idTestPlan) throws Exception {
		
		String thisMethod = (new Throwable()).getStackTrace()[0].getClassName()+"."+(new Throwable()).getStackTrace()[0].getMethodName();
		egea.getVerbose().reportMsg(thisMethod+" => idProyecto="+idProyecto+" - idTestPlan="+idTestPlan);
		String versionId = "";
		if (egea.getModo().equals("CF")) {
			egea.getVerbose().reportMsg(thisMethod+" => modo CF");
			String idConfiguracion = egea.getContexto().getIdConfiguracion();
			String idPlanificacion = egea.getContexto().getIdPlanificacion();
			egea.getVerbose().reportMsg(thisMethod+" => enviando peticion a Teckel...");
			versionId = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getVersionId&idProyecto="+idProyecto+"&idplanificacion="+idPlanificacion+"&idTestPlan="+idTestPlan+"&idconfiguracion="+idConfiguracion);
			egea.getVerbose().reportMsg(thisMethod+" => peticion enviada. ScriptInfo="+versionId);
		} else {
			egea.getVerbose().reportMsg(thisMethod+" => no soportado en modo SF");
		}
		return versionId;
	}
  
	/**
	 * Asks for the number of stored traces of a script in a planning, without checking the mode.
	 * Integer.parseInt throws NumberFormatException when the response is empty or not a whole
	 * number.
	 */
	public static int getCountTrazasDB (EgeaCom egea, String idPlanif, String nombreScript) throws Exception {
		String numTrazas = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getCountTrazas&idPlanif="+idPlanif+"&nombreCP="+URLEncoder.encode(nombreScript, "UTF-8"));
		return Integer.parseInt(numTrazas);
	}
	
	/**
	 * This overload also filters by idInterno and takes it before idPlanif and nombreScript, so
	 * calls passing three strings after egea must keep that order.
	 */
	public static int getCountTrazasDB (EgeaCom egea, String idInterno, String idPlanif, String nombreScript) throws Exception {
		String numTrazas = egea.getHttp().get("http://"+egea.getConfiguracion().getServidor()+":"+egea.getConfiguracion().getPuertoServidor()+egea.getConfiguracion().getEndpointEgea()+"?s=getCountTrazasIdInterno&idPlanif="+idPlanif+"&nombreCP="+URLEncoder.encode(nombreScript, "UTF-8")+"&idInterno="+idInterno);
		return Integer.parseInt(numTrazas);
	}
	
	/**
	 * Returns the string unchanged unless it contains a marker character. If one is found, each
	 * char is turned back into its ISO-8859-1 byte and the bytes are decoded as UTF-8, so "Ã³"
	 * (U+00C3 U+00B3) gives bytes C3 B3 and becomes "ó". Characters outside ISO-8859-1 turn into
	 * '?' during getBytes.
	 */
	public static String rencodeIfNeeded (String cadena) {
		
		// Characters that reveal UTF-8 text wrongly decoded as ISO-8859-1
		char[] caracteres = new char[] { '\u00c3' ,'\u00b3', '\u00c2', '\u00a9', '\u00ba', '\u0081' };
		for (int i = 0; i < caracteres.length; i++) {
			if (cadena.contains(String.valueOf(caracteres[i]))) {
				cadena = new String(cadena.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				// The break applies the conversion once, so text that was just repaired is not
				// decoded a second time.
				break;
			}
		}
		
		return cadena;
	}

}
