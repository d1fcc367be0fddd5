package com;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Ficheros que lee EgeaCom (configuracion, contexto, hojas XLS), escritos en una carpeta
 * temporal de la prueba, y un EgeaCom que los lee como lo haria un script.
 */
public class Entorno {

	/**
	 * Always ends with the separator, since paths are built by concatenating it with file names.
	 */
	public final String raiz;
	/**
	 * Insertion order is kept, so the config file keeps a stable order. A repeated key in con
	 * keeps its position with the new value.
	 */
	public final Map<String, String> config = new LinkedHashMap<>();

	public Entorno(Path dir) throws Exception {
		raiz = dir.toAbsolutePath() + File.separator;
		Files.createDirectories(dir.resolve("src"));
		config.put("RUTARAIZ", raiz);
		config.put("FICHEROCONTEXTO", "contexto.txt");
		config.put("FICHERODATOS", "datosPrueba.xls");
		config.put("FICHEROSCRIPTS", "scripts.xls");
		config.put("RUTAEVIDENCIASNODO", raiz + "evidencias" + File.separator);
		config.put("VERBOSELIBS", "S");
		config.put("SCRIPTSYAREPORTANRESULTADOSCPS", "N");
		config.put("SCRIPTSYAREPORTANRESULTADOSBUGS", "N");
		// Normal execution mode by default. Tests call contexto("G") to switch modes.
		contexto("N");
	}

	/** Contexto de ejecucion: planificacion 7, paquete 3, configuracion 5 */
	public void contexto(String modoEjecucion) throws Exception {
		// Tests rely on these ids: Teckel answers for planning 7 and configuration 5, evidence
		// lives under 7.
		Files.writeString(Path.of(raiz, "contexto.txt"), "IDPLANIFICACION=7\nIDPAQUETE=3\nIDCONFIGURACION=5\nMODOEJECUCION="
				+ modoEjecucion + "\n", StandardCharsets.UTF_8);
	}

	/** Pares clave, valor que se anaden (o cambian) en el fichero de configuracion */
	public Entorno con(String... claveValor) {
		// A trailing key without a value is ignored.
		for (int i = 0; i + 1 < claveValor.length; i += 2) {
			config.put(claveValor[i], claveValor[i + 1]);
		}
		return this;
	}

	/**
	 * Rewrites the whole file from config on every call, so later con changes reach the next
	 * leerConfiguracion.
	 */
	public String ficheroConfig() throws Exception {
		StringBuilder sb = new StringBuilder();
		config.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
		Path fichero = Path.of(raiz, "config.txt");
		Files.writeString(fichero, sb.toString(), StandardCharsets.UTF_8);
		return fichero.toString();
	}

	/** EgeaCom en el modo indicado que ya ha leido la configuracion */
	public EgeaCom egea(String modo) throws Exception {
		// No driver: evidence captures are skipped.
		EgeaCom egea = new EgeaCom();
		egea.setModo(modo);
		egea.leerConfiguracion(ficheroConfig());
		return egea;
	}

	/** Hoja de scripts (src/scripts.xls): script, external id, nombre del CP */
	public void scripts(String[]... filas) throws Exception {
		xls(raiz + "src" + File.separator + "scripts.xls", new String[] { "SCRIPT", "EXTERNALID", "NOMBRECP" }, filas);
	}

	/** Hoja de datos de prueba (RUTARAIZ + FICHERODATOS): cabecera y filas */
	public void datosPrueba(String[] cabecera, String[]... filas) throws Exception {
		xls(raiz + "datosPrueba.xls", cabecera, filas);
	}

	/** src/datos.xls con las hojas DATOS_GENERADOS y DATOS_COMPARTIDOS vacias */
	public void datosXls() throws Exception {
		// Same columns on both sheets; the sheets start empty below the header.
		String[] cabecera = { "IDPLANIFICACION", "IDPAQUETE", "EXTERNALID", "IDCONFIGURACION", "SCRIPT", "NOMBREDATO", "VALORDATO" };
		WritableWorkbook libro = Workbook.createWorkbook(new File(raiz + "src" + File.separator + "datos.xls"));
		String[] hojas = { "DATOS_GENERADOS", "DATOS_COMPARTIDOS" };
		for (int h = 0; h < hojas.length; h++) {
			WritableSheet hoja = libro.createSheet(hojas[h], h);
			for (int c = 0; c < cabecera.length; c++) {
				hoja.addCell(new Label(c, 0, cabecera[c]));
			}
		}
		libro.write();
		libro.close();
	}

	private static void xls(String ruta, String[] cabecera, String[]... filas) throws Exception {
		WritableWorkbook libro = Workbook.createWorkbook(new File(ruta));
		WritableSheet hoja = libro.createSheet("Hoja1", 0);
		for (int c = 0; c < cabecera.length; c++) {
			hoja.addCell(new Label(c, 0, cabecera[c]));
		}
		for (int f = 0; f < filas.length; f++) {
			for (int c = 0; c < filas[f].length; c++) {
				// Data starts at row 1 because row 0 holds the header.
				hoja.addCell(new Label(c, f + 1, filas[f][c]));
			}
		}
		libro.write();
		libro.close();
	}

	/** Carpeta de evidencias de un script en la planificacion 7 */
	public Path carpetaEvidencias(String script) {
		// Same layout the library uses: RUTAEVIDENCIASNODO/<planning 7>/<script>.
		return Path.of(config.get("RUTAEVIDENCIASNODO"), "7", script);
	}

	/** Escribe una captura PNG de evidencia del script, como la dejaria capturarEvidencia */
	public Path evidencia(String script, String nombre) throws Exception {
		Path dir = carpetaEvidencias(script);
		Files.createDirectories(dir);
		Path png = dir.resolve(nombre);
		// A 4x3 black image; only the presence of a valid PNG matters.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "PNG", png.toFile());
		return png;
	}

	/** Chromium sin ventana (paquetes chromium y chromium-driver de Debian), con la pagina indicada abierta */
	public static WebDriver chromium(Path pagina) {
		ChromeOptions opciones = new ChromeOptions();
		opciones.setBinary("/usr/bin/chromium");
		// The fixed 800x600 window size fixes the viewport that the captures must cover.
		opciones.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
				"--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--no-first-run", "--window-size=800,600");
		ChromeDriverService servicio = new ChromeDriverService.Builder()
				.usingDriverExecutable(new File("/usr/bin/chromedriver")).build();
		WebDriver driver = new ChromeDriver(servicio, opciones);
		driver.get(pagina.toUri().toString());
		return driver;
	}
}
