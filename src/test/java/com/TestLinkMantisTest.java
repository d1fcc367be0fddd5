/*
 * Runs SF mode with TestLink holding results and Mantis holding defects, both local servers
 * checked against DEVKEY and TOKEN. The static entorno method seeds plan Regresion with build B1
 * and PW-1, plus project Web MT, then writes the matching configuration; TestLinkSinReporteTest
 * reuses it. The test checks that an OK records a passed execution only. A KO must first create
 * the Mantis defect, then record a failed execution carrying its id, and that id must not carry
 * over to later results.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.MantisStub;
import stubs.TestLinkStub;

/**
 * Modo SF con TestLink como gestor de CPs y Mantis como gestor de defectos.
 */
class TestLinkMantisTest {

	/**
	 * The servers are built with these credentials and the configuration sends the same ones, so
	 * both sides must change together.
	 */
	static final String DEVKEY = "devkey-tl";
	static final String TOKEN = "token-mt";

	@TempDir
	Path dir;

	TestLinkStub testlink;
	MantisStub mantis;
	Entorno entorno;
	byte[] png;

	@BeforeEach
	void arrancar() throws Exception {
		testlink = new TestLinkStub(0, DEVKEY);
		mantis = new MantisStub(0, "robot", TOKEN);
		entorno = entorno(dir, testlink, mantis);
		// The bytes of the Login evidence are kept so every attachment can be compared byte for
		// byte.
		png = Files.readAllBytes(entorno.evidencia("Login", "Login_0001.png"));
	}

	@AfterEach
	void parar() {
		testlink.parar();
		mantis.parar();
	}

	/** Configuracion SF que apunta a las replicas, con el script Login (PW-1) en la hoja de scripts */
	static Entorno entorno(Path dir, TestLinkStub testlink, MantisStub mantis) throws Exception {
		// Seeding comes first so the project, plan, build and PW-1 already exist when reporting
		// starts.
		testlink.testPlan("Web", "Regresion", "B1", "PW-1");
		mantis.proyecto("Web MT", "General");
		Entorno entorno = new Entorno(dir);
		entorno.con("GESTORCPS", "TESTLINK", "GESTORBUGS", "MANTIS",
				"URLTESTLINK", testlink.getUrl(), "TESTLINK_API_DEVKEY", DEVKEY, "TLPROYECTO", "Web", "TLTESTPLAN", "Regresion", "TLBUILD", "B1",
				"URLMANTIS", mantis.getUrl(), "USERMT", "robot", "PASSMT", TOKEN, "PROYECTOMT", "Web MT");
		entorno.scripts(new String[] { "Login", "PW-1", "Acceso correcto" });
		return entorno;
	}

	@Test
	void okRegistraLaEjecucionYKoCreaAntesElDefectoQueLleva() throws Exception {
		EgeaCom egea = entorno.egea("SF");
		egea.reportaResultado("Login", "Abre la pagina\nEntra", "OK");

		assertEquals(1, testlink.ejecuciones().size());
		TestLinkStub.Ejecucion ok = testlink.ejecuciones().get(0);
		assertEquals("PW-1", ok.externalId);
		// TestLink marks a pass as "p" and a fail as "f".
		assertEquals("p", ok.estado);
		assertEquals("Abre la pagina\nEntra", ok.notas);
		assertNull(ok.bugId);
		assertArrayEquals(png, ok.adjuntos.get("Login_0001.png"));
		assertTrue(mantis.defectos().isEmpty());

		HashMap<String, String> datos = new HashMap<>();
		datos.put("Navegador", "Chromium");
		// The extra data map becomes the defect's additional info as "key: value", for example
		// "Navegador: Chromium".
		egea.reportaResultado("Login", "Abre la pagina\nError al entrar", "KO", datos);

		assertEquals(1, mantis.defectos().size());
		MantisStub.Defecto defecto = mantis.defectos().get(0);
		assertEquals("PW-1 - Acceso correcto", defecto.resumen);
		assertEquals("Abre la pagina\nError al entrar", defecto.descripcion);
		assertEquals("Navegador: Chromium", defecto.infoAdicional);
		assertArrayEquals(png, defecto.adjuntos.get("Login_0001.png"));

		assertEquals(2, testlink.ejecuciones().size());
		TestLinkStub.Ejecucion ko = testlink.ejecuciones().get(1);
		assertEquals("f", ko.estado);
		// The execution's bug id equals the Mantis defect id as text, which shows the defect was
		// created before the execution was recorded.
		assertEquals(String.valueOf(defecto.id), ko.bugId);
		assertEquals("Abre la pagina\nError al entrar", ko.notas);
		assertArrayEquals(png, ko.adjuntos.get("Login_0001.png"));

		// El defecto del KO anterior no va con el resultado siguiente
		egea.reportaResultado("Login", "Abre la pagina\nEntra", "OK");
		assertEquals(3, testlink.ejecuciones().size());
		assertNull(testlink.ejecuciones().get(2).bugId);
	}
}
