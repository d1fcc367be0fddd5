/*
 * Reads and stores per-script test data, either in spreadsheet files found under a root path taken
 * from configuration or through HTTP GET requests to a configured server endpoint.
 * inicializarDatos must run first: until then egea and the path fields are null, and configuracion
 * has not been read. The methods ending in DB branch on egea's mode. In "CF" they build
 * query-string requests from planning id, package id, script and external id, and in "SF" they
 * write to sheets of src/datos.xls. Several methods rebuild and re-read the execution context on
 * each call, replacing the shared contexto field.
 */
package util.datos;

import com.Configuracion;
import com.Contexto;
import com.EgeaCom;

import java.io.File;
import java.net.URLEncoder;

import util.http.HTTP;
import util.xls.XLSManager;


public class Datos {

	private String rutaRaiz;
	private String ficheroDatos;
	private String ficheroScripts;
	
	private HTTP http;
	private EgeaCom egea;

	private Configuracion configuracion = new Configuracion();
	/**
	 * Placeholder built with empty arguments; inicializarDatos replaces it with one read from the
	 * configured context file.
	 */
	private Contexto contexto = new Contexto("", "");

	public Datos() {
		http = new HTTP();
	}

	/**
	 * Paths are later built by plain concatenation, so rutaRaiz and the file names are joined with
	 * no separator added.
	 */
	public void inicializarDatos(EgeaCom egea, String ficheroConf) throws Exception {
		this.egea = egea;

		configuracion.leerConfiguracion(ficheroConf);

		contexto = new Contexto(configuracion.getRutaRaiz(), configuracion.getFicheroContexto());
		contexto.readContextoEjecucion();

		rutaRaiz = configuracion.getRutaRaiz();
		ficheroDatos = configuracion.getFicheroDatos();
		ficheroScripts = configuracion.getFicheroScripts();
	}

	/**
	 * Scans sheet 0 from row 1 onward for the first row whose SCRIPT cell, first letter
	 * uppercased, equals nombreScript, then returns that row's etiqueta column; for example a cell
	 * "login" matches "Login". Returns an empty string when no row matches.
	 */
	public String getDatoPrueba(String nombreScript, String etiqueta)
			throws Exception {

		String resultado = "";

		String ruta = rutaRaiz + ficheroDatos;
		XLSManager xls = new XLSManager(ruta, 0);
		int numFilas = xls.getNumFilas();
		String cp = "";
		boolean cpEncontrado = false;
		// The loop stops on the first match, leaving xls positioned on that row, which the later
		// getCellData(etiqueta) depends on.
		for (int i = 1; ((i <= numFilas) && (!cpEncontrado)); i++) {
			xls.setFilaActual(i);
			cp = xls.getCellData("SCRIPT");
			// Only the first character is uppercased; the rest is compared case-sensitively, and
			// an empty cell is left as is to avoid substring failing.
			cp = cp.isEmpty() ? cp : cp.substring(0, 1).toUpperCase() + cp.substring(1);
			if (cp.equals(nombreScript)) {
				cpEncontrado = true;
			}
		}

		if (cpEncontrado) {
			resultado = xls.getCellData(etiqueta);
		}
		return resultado;
	}

	/**
	 * Same scan as getDatoPrueba, but both SCRIPT and NOMBREDATO must match, and the DATO column
	 * of the first matching row is returned.
	 */
	public String getDatoPruebaCompartido(String nombreScript, String nombreDato)
			throws Exception {

		String resultado = "";

		String ruta = rutaRaiz + ficheroDatos;
		XLSManager xls = new XLSManager(ruta, 0);
		int numFilas = xls.getNumFilas();
		String cp = "";
		String nombreDatoAux = "";
		boolean cpEncontrado = false;
		for (int i = 1; ((i <= numFilas) && (!cpEncontrado)); i++) {
			xls.setFilaActual(i);
			cp = xls.getCellData("SCRIPT");
			cp = cp.isEmpty() ? cp : cp.substring(0, 1).toUpperCase() + cp.substring(1);

			nombreDatoAux = xls.getCellData("NOMBREDATO");

			if ((cp.equals(nombreScript)) && (nombreDatoAux.equals(nombreDato))) {
				cpEncontrado = true;
			}
		}

		if (cpEncontrado) {

			resultado = xls.getCellData("DATO");

		}
		return resultado;
	}

	/**
	 * This path inserts "src" after the root, unlike the reads above, which use rutaRaiz plus
	 * ficheroDatos directly.
	 */
	public void escribirDato(String idPlanificacion, String nombreScript, String dato) throws Exception {

		String ruta = rutaRaiz + "src" + File.separator + ficheroDatos;

		XLSManager xls = new XLSManager(ruta, "DATOS_GENERADOS");

		// The new row goes just past the reported row count; if getNumFilas returns 5, the data is
		// written at row 6.
		int i = xls.getNumFilas() + 1;

		xls.setIdPlanificacion(i, idPlanificacion);
		xls.setScript(i, nombreScript);
		xls.setDato(i, dato);
	}

	/**
	 * Appends to DATOS_COMPARTIDOS at rutaRaiz plus ficheroDatos, without the "src" segment, and
	 * also stores the data name.
	 */
	public void escribirDatoCompartido(String idPlanificacion, String nombreScript, String nombreDato, String dato) throws Exception {

		String ruta = rutaRaiz + ficheroDatos;

		XLSManager xls = new XLSManager(ruta, "DATOS_COMPARTIDOS");

		int i = xls.getNumFilas() + 1;

		xls.setIdPlanificacion(i, idPlanificacion);
		xls.setScript(i, nombreScript);
		xls.setNombreDato(i, nombreDato);
		xls.setDato(i, dato);

	}

	/**
	 * In CF mode, resolves the test plan id from the planning id, then the script's external id,
	 * and sends a GET whose response is discarded. In SF mode, appends to the shared sheet. Any
	 * other mode does nothing.
	 */
	public void escribirDatoCompartidoDB(String nombreScript, String nombreDato,
			String dato) throws Exception {


		contexto = new Contexto(configuracion.getRutaRaiz(),
				configuracion.getFicheroContexto());
		contexto.readContextoEjecucion();

		if (this.egea.getModo().equals("CF")) {

			String idTestPlan = getIdTestPlanPlanificacion(contexto
					.getIdPlanificacion());
			String externalId = getExternalIdCP(nombreScript, idTestPlan);

			// Name and value are UTF-8 URL-encoded so spaces, '&' or '=' cannot split the query;
			// nombreScript and the ids are concatenated unencoded.
			nombreDato = URLEncoder.encode(nombreDato, "UTF-8");
			dato = URLEncoder.encode(dato, "UTF-8");

			String peticion = "http://" + configuracion.getServidor() + ":"
					+ configuracion.getPuertoServidor()
					+ configuracion.getEndpointEgea()
					+ "?s=escribirDatoCompartido&idPlanif="
					+ contexto.getIdPlanificacion() + "&idPaq="
					+ contexto.getIdPaquete() + "&script=" + nombreScript
					+ "&extId=" + externalId + "&n=" + nombreDato + "&v="
					+ dato;

			http.get(peticion);
		} else if (this.egea.getModo().equals("SF")) {

			this.escribirDatoXLS(nombreScript, nombreDato, dato,
					"DATOS_COMPARTIDOS");

		}

	}

	/**
	 * In CF mode the response body is returned as the value. Every mode other than CF reads from
	 * the spreadsheet, whereas the write method acts only for CF or SF.
	 */
	public String obtenerDatoCompartidoDB(String nombreScript, String nombreDato)
	throws Exception{
		contexto = new Contexto(configuracion.getRutaRaiz(),
				configuracion.getFicheroContexto());
		contexto.readContextoEjecucion();

		String dato = "";

		if (this.egea.getModo().equals("CF")) {

			String idTestPlan = getIdTestPlanPlanificacion(contexto
					.getIdPlanificacion());
			String externalId = getExternalIdCP(nombreScript, idTestPlan);

			nombreDato = URLEncoder.encode(nombreDato, "UTF-8");
			

			String peticion = "http://" + configuracion.getServidor() + ":"
					+ configuracion.getPuertoServidor()
					+ configuracion.getEndpointEgea()
					+ "?s=obtenerDatoCompartido&idPlanif="
					+ contexto.getIdPlanificacion() + "&idPaq="
					+ contexto.getIdPaquete() + "&script=" + nombreScript
					+ "&extId=" + externalId + "&n=" + nombreDato;

			dato = http.get(peticion);

		} else {

			dato = this.getDatoCompartidoXLS(nombreScript, nombreDato);

		}

		return dato;

	}

	public void escribirDatoGeneradoDB(String nombreScript, String nombreDato,
			String dato) throws Exception {


		
		

		if (this.egea.getModo().equals("CF")) {
			

		// The planning id passed here comes from the context held at call time. That call then
		// reloads contexto, and the request below reads the reloaded values.
		String idTestPlan = getIdTestPlanPlanificacion(contexto.getIdPlanificacion());
		String externalId = getExternalIdCP(nombreScript, idTestPlan);
	
			nombreDato = URLEncoder.encode(nombreDato, "UTF-8");
			dato = URLEncoder.encode(dato, "UTF-8");

			String peticion = "http://" + configuracion.getServidor() + ":"
					+ configuracion.getPuertoServidor()
					+ configuracion.getEndpointEgea()
					+ "?s=escribirDatoGenerado&idPlanif="
					+ contexto.getIdPlanificacion() + "&idPaq="
					+ contexto.getIdPaquete() + "&script=" + nombreScript +"&extId="+externalId
					+ "&n=" + nombreDato + "&v=" + dato;

			http.get(peticion);
		} else if (this.egea.getModo().equals("SF")) {

			this.escribirDatoXLS(nombreScript, nombreDato, dato,
					"DATOS_GENERADOS");
		}


	}
	
	
	
	
	
	
	
	
	
	/**
	 * Appends one row to the named sheet of src/datos.xls. Columns 0, 1 and 3 get "---", 2 the
	 * external id, 4 the script, 5 the name and 6 the value. DATOS_GENERADOS goes through
	 * setCellData, and any other sheet name through setCellDataSegundaHoja.
	 */
	public void escribirDatoXLS(String nombreScript, String nombreDato,
			String dato, String hoja) throws Exception {

		XLSManager xls = new XLSManager(configuracion.getRutaRaiz() + "src"
				+ File.separator + "datos.xls", hoja);

		int numFilas = xls.getNumFilas();
		String externalId = "";

		// An empty test plan id is passed, so in CF mode this still sends a server lookup with
		// idTestPlan empty.
		externalId = getExternalIdCP(nombreScript, "");

		numFilas++;
		if (hoja.equals("DATOS_GENERADOS")) {
			xls.setCellData(numFilas, 0, "---");
			xls.setCellData(numFilas, 1, "---");
			xls.setCellData(numFilas, 2, externalId);
			xls.setCellData(numFilas, 3, "---");
			xls.setCellData(numFilas, 4, nombreScript);
			xls.setCellData(numFilas, 5, nombreDato);
			xls.setCellData(numFilas, 6, dato);
		} else {
			xls.setCellDataSegundaHoja(numFilas, 0, "---");
			xls.setCellDataSegundaHoja(numFilas, 1, "---");
			xls.setCellDataSegundaHoja(numFilas, 2, externalId);
			xls.setCellDataSegundaHoja(numFilas, 3, "---");
			xls.setCellDataSegundaHoja(numFilas, 4, nombreScript);
			xls.setCellDataSegundaHoja(numFilas, 5, nombreDato);
			xls.setCellDataSegundaHoja(numFilas, 6, dato);
		}

		

	}

	public String getDatoCompartidoXLS(String nombreScript, String nombreDato)
			throws Exception {

		XLSManager xls = new XLSManager(configuracion.getRutaRaiz() + "src"
				+ File.separator + "datos.xls", "DATOS_COMPARTIDOS");

		String valor = "";
		int numFilas = xls.getNumFilas();
		int numCol = xls.getNumColumnas();

		int colScript = getLabelColum("SCRIPT", xls, numCol);
		int colNombreDato = getLabelColum("NOMBREDATO", xls, numCol);
		int colValorDato = getLabelColum("VALORDATO", xls, numCol);

		// Row 0 and row numFilas are both read, and there is no break, so the last matching row
		// wins; if two rows match, the second value is returned.
		for (int i = 0; i <= numFilas; i++) {

			String filaScript = xls.getCellData(i, colScript);
			if (filaScript.equals(nombreScript)) {
				String filaNombreDato = xls.getCellData(i, colNombreDato);
				if (filaNombreDato.equals(nombreDato)) {

					valor = xls.getCellData(i, colValorDato);

				}
			}
		}

		return valor;
	}

	/**
	 * Returns the index of the last header cell in row 0 matching case-insensitively. It returns 0
	 * when nothing matches, which is indistinguishable from a match in column 0.
	 */
	public int getLabelColum(String etiqueta, XLSManager xls, int numCol)
			throws Exception {

		int pos = 0;

		String val = "";

		for (int i = 0; i < numCol; i++) {

			val = xls.getCellData(0, i);
			if (val.equalsIgnoreCase(etiqueta)) {
				pos = i;
			}

		}

		return pos;

	}
	
	/**
	 * Reloads the context into the shared field before requesting the test plan id; any failure is
	 * printed and rethrown.
	 */
	private String getIdTestPlanPlanificacion(String idPlanificacion) throws Exception {

		contexto = new Contexto(configuracion.getRutaRaiz(),
				configuracion.getFicheroContexto());
		contexto.readContextoEjecucion();

		String resultado = "";
		try {
			resultado = http.get("http://" + configuracion.getServidor() + ":"
					+ configuracion.getPuertoServidor()
					+ configuracion.getEndpointEgea()
					+ "?s=getIdTestPlanPlanificacion" 
					+ "&idPlanif=" + idPlanificacion);

		} catch (Exception e) { e.printStackTrace(); throw e; }
		
		return resultado;
	}
	
	/**
	 * CF asks the server using the context's configuration id. Otherwise the scripts file under
	 * src is scanned from row 1: column 0 must equal nombreScript exactly, and column 1 of the
	 * first match is returned, or empty if none.
	 */
	private String getExternalIdCP(String nombreScript, String idTestPlan) throws Exception {

		contexto = new Contexto(configuracion.getRutaRaiz(),configuracion.getFicheroContexto());
		contexto.readContextoEjecucion();

		String resultado = "";

		if (this.egea.getModo().equals("CF")) {

			String idConfiguracion = contexto.getIdConfiguracion();
			resultado = http.get("http://" + configuracion.getServidor()
					+ ":" + configuracion.getPuertoServidor()
					+ configuracion.getEndpointEgea()
					+ "?s=getExternalIdTestLink" 
					+ "&cp=" + nombreScript
					+ "&idTestPlan=" + idTestPlan
					+ "&idConfiguracion=" + idConfiguracion);

		} else {
			String ruta = rutaRaiz + "src" + File.separator + ficheroScripts;
			XLSManager xls = new XLSManager(ruta, 0);
			int numFilas = xls.getNumFilas();
			boolean enc = false;
			for (int i = 1; ((i <= numFilas) && (!enc)); i++) {
				String scriptIt = xls.getCellData(i, 0);
				if (scriptIt.equals(nombreScript)) {
					resultado = xls.getCellData(i, 1);
					enc = true;
				}
			}
		}
		return resultado;
	}

}
