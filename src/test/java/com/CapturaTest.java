/*
 * Checks SF-mode evidence captures with one real headless Chromium, opened once in @BeforeAll and
 * closed in @AfterAll and shared by all tests. Each test builds its Entorno in its own subfolder
 * of the static temp dir (a, b, c), so that their evidence folders and config files do not mix.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/**
 * Capturas de evidencia con un navegador real (Chromium sin ventana) en modo SF.
 */
class CapturaTest {

	@TempDir
	static Path dir;

	static WebDriver driver;

	@BeforeAll
	static void abrirNavegador() throws Exception {
		Path pagina = dir.resolve("pagina.html");
		// The green background and the 1500px div make the page taller than the 800x600 window.
		// This lets the pixel check below tell the background apart in the lower part of the
		// capture.
		Files.writeString(pagina, "<html><body style='background:#2a6'><h1>Alta de cliente</h1>"
				+ "<div style='height:1500px'>contenido</div></body></html>");
		driver = Entorno.chromium(pagina);
	}

	@AfterAll
	static void cerrarNavegador() {
		driver.quit();
	}

	private EgeaCom egea(Entorno entorno, WebDriver conDriver) throws Exception {
		EgeaCom egea = new EgeaCom(conDriver);
		// The mode is set before leerConfiguracion, in the same order that Entorno.egea uses.
		egea.setModo("SF");
		egea.leerConfiguracion(entorno.ficheroConfig());
		return egea;
	}

	@Test
	void capturarEvidenciaEscribeElPngDeLaVentana() throws Exception {
		Entorno entorno = new Entorno(dir.resolve("a"));
		egea(entorno, driver).capturarEvidencia("Alta", "formulario.png");

		BufferedImage imagen = ImageIO.read(entorno.carpetaEvidencias("Alta").resolve("formulario.png").toFile());
		JavascriptExecutor js = (JavascriptExecutor) driver;
		long ancho = (Long) js.executeScript("return window.innerWidth;");
		long alto = (Long) js.executeScript("return window.innerHeight;");
		// The PNG must be at least as large as the browser viewport; the failure message shows the
		// actual size.
		assertTrue(imagen.getWidth() >= ancho && imagen.getHeight() >= alto, imagen.getWidth() + "x" + imagen.getHeight());
		// The CSS colour #2a6 expands to 0x22aa66. The mask drops the alpha byte, and the sampled
		// pixel is centred 5px above the bottom edge.
		assertEquals(0x22aa66, imagen.getRGB(imagen.getWidth() / 2, imagen.getHeight() - 5) & 0xffffff);
	}

	@Test
	void reportaTrazaNumeraLasCapturasJuntoAlLog() throws Exception {
		Entorno entorno = new Entorno(dir.resolve("b"));
		EgeaCom egea = egea(entorno, driver);
		// Three traces, two of them with capture "S": the log gets all three lines, but the PNG
		// numbers count only the captures, so they are 0001 and 0002.
		egea.reportaTraza("Login", "INFO", "OK", "Inicio", "S");
		egea.reportaTraza("Login", "INFO", "OK", "Sin captura", "N");
		egea.reportaTraza("Login", "ERROR", "KO", "Fallo", "S");

		Path carpeta = entorno.carpetaEvidencias("Login");
		assertEquals(3, Files.readAllLines(carpeta.resolve("Login.log")).size());
		try (var ficheros = Files.list(carpeta)) {
			// Sorting is needed because Files.list returns the files in no defined order.
			assertArrayEquals(new String[] { "Login.log", "Login_0001.png", "Login_0002.png" },
					ficheros.map(p -> p.getFileName().toString()).sorted().toArray());
		}
		assertTrue(ImageIO.read(carpeta.resolve("Login_0002.png").toFile()).getWidth() > 0);
	}

	@Test
	void sinDriverNoSeCapturaNada() throws Exception {
		Entorno entorno = new Entorno(dir.resolve("c"));
		// With a null driver, capturarEvidencia must not fail and must write no file.
		egea(entorno, null).capturarEvidencia("Baja", "nada.png");
		assertFalse(entorno.carpetaEvidencias("Baja").resolve("nada.png").toFile().exists());
	}
}
