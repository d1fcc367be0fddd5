/*
 * Covers SF mode, where EgeaCom reads configuration, scripts and test data from files that Entorno
 * writes into a temporary folder. TestLink is the test-case manager, and the scripts are Login
 * (PW-1) and Alta (PW-2). Each test builds its EgeaCom after any extra setting and checks one
 * local feature: configuration lookup, the trace log, mode G, test-data rows, shared data,
 * generated data in datos.xls, and planning lookups without a Teckel server.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Modo SF: configuracion, trazas y datos en ficheros locales, como los usa un script.
 */
class SfTest {

	@TempDir
	Path dir;

	Entorno entorno;

	@BeforeEach
	void preparar() throws Exception {
		entorno = new Entorno(dir);
		entorno.con("GESTORCPS", "TESTLINK", "TLPROYECTO", "Proyecto Web");
		entorno.scripts(new String[] { "Login", "PW-1", "Acceso correcto" }, new String[] { "Alta", "PW-2", "Alta de cliente" });
		entorno.datosXls();
	}

	@Test
	void leeLaConfiguracionDelFichero() throws Exception {
		// The value contains '=' twice and must be returned unchanged.
		entorno.con("PASSMT", "tk=mantis=");
		EgeaCom egea = entorno.egea("SF");
		assertEquals("TESTLINK", egea.getGestorCPs());
		assertEquals("Proyecto Web", egea.getPropiedad("TLPROYECTO", "5"));
		assertEquals("tk=mantis=", egea.getPropiedad("PASSMT", "5"));
		assertEquals("Proyecto Web", egea.getNombreProyectoCP());
	}

	@Test
	void lasTrazasSeEscribenEnElLogYSeLeen() throws Exception {
		EgeaCom egea = entorno.egea("SF");
		egea.reportaTraza("Login", "INFO", "OK", "Pantalla de acceso", "N");
		egea.reportaTraza("Login", "ERROR", "KO", "Usuario no valido", "N");

		// Each reportaTraza call adds one log line; only the end, " - <level> - <result> -
		// <text>", is compared.
		String[] lineas = egea.getTrazaLog("Login").split("\n");
		assertEquals(2, lineas.length);
		assertTrue(lineas[0].endsWith(" - INFO - OK - Pantalla de acceso"), lineas[0]);
		assertTrue(lineas[1].endsWith(" - ERROR - KO - Usuario no valido"), lineas[1]);
		// A script with no traces gets this fixed message rather than an empty string.
		assertEquals("No existe fichero de trazas", egea.getTrazaLog("Alta"));
	}

	@Test
	void enModoGeneracionNoSeEscribenTrazas() throws Exception {
		entorno.contexto("G");
		EgeaCom egea = entorno.egea("SF");
		egea.reportaTraza("Login", "INFO", "OK", "No debe quedar", "N");
		// In context G, not even the log file under the script's evidence folder may be created.
		assertFalse(entorno.carpetaEvidencias("Login").resolve("Login.log").toFile().exists());
	}

	@Test
	void datoDePruebaDelScriptListado() throws Exception {
		// Rows are matched by SCRIPT regardless of case, so "login" serves Login, and the row with
		// an empty SCRIPT does not shadow it. An unlisted script such as Baja gets "".
		entorno.datosPrueba(new String[] { "SCRIPT", "USUARIO", "CLAVE" },
				new String[] { "login", "ana", "secreta" }, new String[] { "", "sin script", "" }, new String[] { "Alta", "luis", "otra" });
		EgeaCom egea = entorno.egea("SF");
		assertEquals("secreta", egea.getDatoPrueba("Login", "CLAVE"));
		assertEquals("luis", egea.getDatoPrueba("Alta", "USUARIO"));
		assertEquals("", egea.getDatoPrueba("Baja", "USUARIO"));
	}

	@Test
	void datoCompartidoEscritoSeLee() throws Exception {
		EgeaCom egea = entorno.egea("SF");
		egea.setDatoCompartido("Alta", "CLIENTE", "C-0042");
		assertEquals("C-0042", egea.getDatoCompartido("Alta", "CLIENTE"));
		// An unset shared key gives "" rather than null.
		assertEquals("", egea.getDatoCompartido("Alta", "OTRO"));
	}

	@Test
	void datoGeneradoSoloSeEscribeEnModoG() throws Exception {
		EgeaCom egea = entorno.egea("SF");
		egea.escribirDatoGenerado("Alta", "CLIENTE", "no");
		// getRows counts the header row, so rows minus one is the number of data rows, which must
		// be zero outside mode G.
		assertEquals(0, hojaGenerados().getRows() - 1);

		entorno.contexto("G");
		egea.escribirDatoGenerado("Alta", "CLIENTE", "C-0099");
		Sheet hoja = hojaGenerados();
		// The sheet holds one header plus the one value written in mode G; the earlier "no" was
		// never stored.
		assertEquals(2, hoja.getRows());
		// Columns 2, 4, 5 and 6 of row 1 hold external id, script, key and value: PW-2, Alta,
		// CLIENTE, C-0099.
		assertArrayEquals(new String[] { "PW-2", "Alta", "CLIENTE", "C-0099" }, new String[] {
				hoja.getCell(2, 1).getContents(), hoja.getCell(4, 1).getContents(),
				hoja.getCell(5, 1).getContents(), hoja.getCell(6, 1).getContents() });
	}

	private Sheet hojaGenerados() throws Exception {
		// entorno.raiz is joined directly to "src", so it has to end with a separator.
		return Workbook.getWorkbook(new File(entorno.raiz + "src" + File.separator + "datos.xls")).getSheet("DATOS_GENERADOS");
	}

	@Test
	void planificacionSinTeckel() throws Exception {
		EgeaCom egea = entorno.egea("SF");
		// Without Teckel, the external id comes from the scripts sheet, and an unlisted script
		// gives "".
		assertEquals("PW-2", egea.getExternalIdCP("Alta", ""));
		assertEquals("", egea.getExternalIdCP("Baja", ""));
		assertTrue(egea.isResultadoOKCPAncestro("Login"));
		// getExtension returns the text after the dot, or "" for a name without one.
		assertEquals("png", egea.getExtension("Login_0001.png"));
		assertEquals("", egea.getExtension("sinextension"));
	}
}
