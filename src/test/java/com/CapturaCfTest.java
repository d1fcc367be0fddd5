/*
 * Checks in CF mode, with a real headless Chromium, that reportaTraza with capture "S" sends the
 * trace text to Teckel under planning 7. It also checks that Teckel receives a PNG whose bytes
 * equal the file left in the script's local evidence folder.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.WebDriver;

import stubs.TeckelStub;

/**
 * Modo CF: reportaTraza con captura sube a Teckel el PNG que deja en la carpeta de evidencias.
 */
class CapturaCfTest {

	@TempDir
	Path dir;

	@Test
	void laCapturaDeLaTrazaSeSubeATeckel() throws Exception {
		Files.writeString(dir.resolve("pagina.html"), "<html><body><h1>Pedido</h1></body></html>");
		TeckelStub teckel = new TeckelStub(0);
		WebDriver driver = Entorno.chromium(dir.resolve("pagina.html"));
		try {
			Entorno entorno = new Entorno(dir).con("SERVIDOR", "127.0.0.1", "PUERTOSERVIDOR", String.valueOf(teckel.getPuerto()),
					"ENDPOINTEGEA", TeckelStub.ENDPOINT);
			// The parameters are copied into Teckel configuration 5, from which CF mode reads
			// them.
			entorno.config.forEach((clave, valor) -> teckel.parametro("5", clave, valor));
			// The EgeaCom is built here with the driver and configured by hand, because
			// Entorno.egea creates one without a driver.
			EgeaCom egea = new EgeaCom(driver);
			egea.leerConfiguracion(entorno.ficheroConfig());

			egea.reportaTraza("Pedido", "INFO", "OK", "Pedido enviado", "S");

			assertEquals(java.util.List.of("Pedido enviado"), teckel.trazas("7", "Pedido"));
			// The first capture of a script is named script + "_0001.png".
			assertEquals(java.util.Set.of("Pedido_0001.png"), teckel.evidencias().keySet());
			assertArrayEquals(Files.readAllBytes(entorno.carpetaEvidencias("Pedido").resolve("Pedido_0001.png")),
					teckel.evidencias().get("Pedido_0001.png"));
		} finally {
			driver.quit();
			teckel.parar();
		}
	}
}
