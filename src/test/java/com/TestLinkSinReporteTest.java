/*
 * Checks the two SF flags that mark a script as reporting on its own. With
 * SCRIPTSYAREPORTANRESULTADOSCPS=S, a KO sends neither a TestLink execution nor a Mantis defect.
 * With SCRIPTSYAREPORTANRESULTADOSBUGS=S, only the failed execution is sent, with no bug id.
 * Servers and configuration come from TestLinkMantisTest.entorno and are rebuilt for each test.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.MantisStub;
import stubs.TestLinkStub;

/**
 * Scripts que reportan por si mismos sus resultados (SCRIPTSYAREPORTANRESULTADOSCPS) o sus defectos
 * (SCRIPTSYAREPORTANRESULTADOSBUGS): la libreria no envia lo que ya envian ellos.
 */
class TestLinkSinReporteTest {

	@TempDir
	Path dir;

	TestLinkStub testlink;
	MantisStub mantis;
	Entorno entorno;

	@BeforeEach
	void arrancar() throws Exception {
		testlink = new TestLinkStub(0, TestLinkMantisTest.DEVKEY);
		mantis = new MantisStub(0, "robot", TestLinkMantisTest.TOKEN);
		entorno = TestLinkMantisTest.entorno(dir, testlink, mantis);
	}

	@AfterEach
	void parar() {
		testlink.parar();
		mantis.parar();
	}

	@Test
	void scriptQueReportaSusResultadosNoEnviaNada() throws Exception {
		// con returns the same Entorno, so the flag is written before egea builds the reporter
		// that reads it.
		entorno.con("SCRIPTSYAREPORTANRESULTADOSCPS", "S").egea("SF").reportaResultado("Login", "Error al entrar", "KO");
		assertTrue(testlink.ejecuciones().isEmpty());
		assertTrue(mantis.defectos().isEmpty());
	}

	@Test
	void scriptQueReportaSusDefectosSoloEnviaElResultado() throws Exception {
		entorno.con("SCRIPTSYAREPORTANRESULTADOSBUGS", "S").egea("SF").reportaResultado("Login", "Error al entrar", "KO");
		assertEquals(1, testlink.ejecuciones().size());
		assertEquals("f", testlink.ejecuciones().get(0).estado);
		assertNull(testlink.ejecuciones().get(0).bugId);
		assertTrue(mantis.defectos().isEmpty());
	}
}
