/*
 * Runs a self-contained demo of EgeaCom as a test script would use it in SF mode. It starts local
 * TestLink and Mantis stubs, writes a temporary configuration, a context file and two single-row
 * Excel sheets, and opens a static HTML page in headless Chromium. It then reads a test datum,
 * logs two traces, reports a KO result, and prints the evidence files and what each stub recorded.
 * The browser and both stubs are released in the finally block even if a step throws.
 */
package ejemplo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

import com.EgeaCom;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import stubs.MantisStub;
import stubs.TestLinkStub;

/**
 * Ejemplo de uso de EgeaCom tal como lo haria un script de prueba, en modo SF (sin Teckel):
 * TestLink como gestor de CPs y Mantis como gestor de defectos, con sus replicas de stubs/,
 * y la pagina a probar abierta en Chromium sin ventana.
 *   mvn -q test-compile exec:java
 */
public class Ejemplo {

	public static void main(String[] args) throws Exception {

		// Replicas de TestLink y Mantis con el proyecto, el test plan y el caso de prueba TI-1
		TestLinkStub testlink = new TestLinkStub(0, "clave-testlink");
		// Project, plan and build names must equal TLPROYECTO, TLTESTPLAN and TLBUILD below, and
		// TI-1 must equal the EXTERNALID in the scripts sheet, or the stub has nothing to match.
		testlink.testPlan("Tienda", "Regresion", "Build 1", "TI-1");
		// User and token here are the same values written as USERMT and PASSMT, and the project
		// and category must match PROYECTOMT.
		MantisStub mantis = new MantisStub(0, "robot", "token-mantis");
		mantis.proyecto("Tienda", "General");
		WebDriver driver = null;
		try {
			// Ficheros que lee la libreria: configuracion, contexto, hoja de scripts y datos de prueba
			Path raiz = Files.createTempDirectory("egeacom-ejemplo");
			Files.createDirectories(raiz.resolve("src"));
			Path config = raiz.resolve("config.txt");
			// RUTARAIZ ends with a separator because the Contexto reader joins root and file name
			// by plain concatenation.
			Files.writeString(config, String.join("\n",
					"RUTARAIZ=" + raiz + File.separator, "FICHEROCONTEXTO=contexto.txt", "FICHERODATOS=datosPrueba.xls",
					"FICHEROSCRIPTS=scripts.xls", "RUTAEVIDENCIASNODO=" + raiz.resolve("evidencias") + File.separator,
					"GESTORCPS=TESTLINK", "GESTORBUGS=MANTIS",
					"SCRIPTSYAREPORTANRESULTADOSCPS=N", "SCRIPTSYAREPORTANRESULTADOSBUGS=N",
					"URLTESTLINK=" + testlink.getUrl(), "TESTLINK_API_DEVKEY=clave-testlink",
					"TLPROYECTO=Tienda", "TLTESTPLAN=Regresion", "TLBUILD=Build 1",
					"URLMANTIS=" + mantis.getUrl(), "USERMT=robot", "PASSMT=token-mantis", "PROYECTOMT=Tienda"));
			Files.writeString(raiz.resolve("contexto.txt"), "IDPLANIFICACION=1\nIDPAQUETE=1\nIDCONFIGURACION=1\nMODOEJECUCION=N\n");
			// The Compra row links the script name to test case TI-1.
			hoja(raiz.resolve("src").resolve("scripts.xls"), new String[] { "SCRIPT", "EXTERNALID", "NOMBRECP" },
					new String[] { "Compra", "TI-1", "Compra con tarjeta" });
			// The SCRIPT column value Compra is the key getDatoPrueba("Compra", "USUARIO") is
			// called with below.
			hoja(raiz.resolve("datosPrueba.xls"), new String[] { "SCRIPT", "USUARIO", "TARJETA" },
					new String[] { "Compra", "ana", "4000 0000 0000 0002" });
			Path pagina = raiz.resolve("pagina.html");
			Files.writeString(pagina, "<html><body><h1>Tienda</h1><p>Pago rechazado</p></body></html>");

			ChromeOptions opciones = new ChromeOptions();
			opciones.setBinary("/usr/bin/chromium");
			opciones.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
					"--disable-background-networking", "--window-size=800,600");
			// Both the browser and the driver binary are given as fixed paths instead of being
			// looked up.
			driver = new ChromeDriver(new ChromeDriverService.Builder()
					.usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), opciones);
			driver.get(pagina.toUri().toString());

			// El script de prueba
			EgeaCom egea = new EgeaCom(driver);
			egea.setModo("SF");
			egea.leerConfiguracion(config.toString());
			String usuario = egea.getDatoPrueba("Compra", "USUARIO");
			System.out.println("getDatoPrueba(Compra, USUARIO) = " + usuario);
			egea.reportaTraza("Compra", "INFO", "OK", "Acceso a la tienda como " + usuario, "S");
			egea.reportaTraza("Compra", "ERROR", "KO", "El pago no se confirma", "S");
			String trazas = egea.getTrazaLog("Compra");
			System.out.println("getTrazaLog(Compra) =\n" + trazas);
			egea.reportaResultado("Compra", trazas, "KO");

			// The folder "1" is the same value written as IDPLANIFICACION in the context file.
			File[] evidencias = raiz.resolve("evidencias").resolve("1").resolve("Compra").toFile().listFiles();
			for (File evidencia : evidencias) {
				System.out.println("evidencia: " + evidencia + " (" + evidencia.length() + " bytes)");
			}
			for (MantisStub.Defecto defecto : mantis.defectos()) {
				System.out.println("Mantis: defecto " + defecto.id + " \"" + defecto.resumen + "\" con "
						+ defecto.adjuntos.keySet() + " adjuntos");
			}
			for (TestLinkStub.Ejecucion ejecucion : testlink.ejecuciones()) {
				System.out.println("TestLink: ejecucion " + ejecucion.id + " de " + ejecucion.externalId + " estado="
						+ ejecucion.estado + " bugId=" + ejecucion.bugId + " adjuntos=" + ejecucion.adjuntos.keySet());
			}
		} finally {
			// The driver stays null if anything before its creation throws.
			if (driver != null) {
				driver.quit();
			}
			testlink.parar();
			mantis.parar();
		}
	}

	/**
	 * Writes a one-sheet workbook with the header in row 0 and the values in row 1, column by
	 * column; fila needs at least as many entries as cabecera.
	 */
	private static void hoja(Path fichero, String[] cabecera, String[] fila) throws Exception {
		WritableWorkbook libro = Workbook.createWorkbook(fichero.toFile());
		WritableSheet hoja = libro.createSheet("Hoja1", 0);
		for (int c = 0; c < cabecera.length; c++) {
			hoja.addCell(new Label(c, 0, cabecera[c]));
			hoja.addCell(new Label(c, 1, fila[c]));
		}
		// write must come before close so the cells reach the file.
		libro.write();
		libro.close();
	}
}
