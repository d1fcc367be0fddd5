/*
 * Runs SF mode against a Jira Cloud server and an Xray Cloud server built on it, so Test Execution
 * issues created through Xray appear among the Jira issues. entorno writes the configuration with
 * TESTEXECUTIONXRAYCLOUD as either a name or an existing key. Given a name, the import creates a
 * Test Execution with that summary. Both tests check that the KO's Bug is created in Jira and
 * listed in the result's defects; the second test places the failing run beyond the first page of
 * runs.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.JiraCloudStub;
import stubs.JiraStub;
import stubs.XrayCloudStub;

/** GESTORBUGS=JIRA - CLOUD con GESTORCPS=XRAY - CLOUD en modo SF, con una Test Execution que crea la importacion o que ya existe */
class XrayCloudJiraCloudTest {

	@TempDir
	Path dir;

	JiraCloudStub jira;
	XrayCloudStub xray;

	@BeforeEach
	void arrancar() throws Exception {
		jira = new JiraCloudStub(0);
		xray = new XrayCloudStub(0, jira);
		jira.usuario("qa@empresa.com", "api-token");
		jira.proyecto("XC");
		// Registers the client id and secret that the configuration sends as XRAYCLOUDCLIENTID and
		// XRAYCLOUDCLIENTSECRET.
		xray.cliente("id-cliente", "secreto");
	}

	@AfterEach
	void parar() {
		jira.parar();
		xray.parar();
	}

	/** Configuracion SF que apunta a las replicas, con la Test Execution indicada (clave o nombre) */
	Entorno entorno(String testExecution) throws Exception {
		return new Entorno(dir).con("GESTORCPS", "XRAY - CLOUD", "GESTORBUGS", "JIRA - CLOUD",
				"URLJIRACLOUD", jira.getUrl(), "USERJIRACLOUD", "qa@empresa.com", "PASSJIRACLOUD", "api-token",
				"JRPROYECTOCLOUD", "XC", "XRAYCLOUDURL", xray.getUrl(), "XRAYCLOUDCLIENTID", "id-cliente",
				"XRAYCLOUDCLIENTSECRET", "secreto", "PROJECTXRAYCLOUD", "XC", "TESTPLANXRAYCLOUD", "XC-10",
				"TESTEXECUTIONXRAYCLOUD", testExecution);
	}

	@Test
	void koCreaDefectoReportaResultadoYEnlaza() throws Exception {
		jira.incidenciaExistente("XC-1", "Test", "Alta");
		// A name rather than a key is passed, and no Test Execution exists yet, so the import has
		// to create one titled "Regresion nocturna".
		Entorno entorno = entorno("Regresion nocturna");
		entorno.scripts(new String[] { "alta", "XC-1", "Alta de cliente" });
		byte[] png = Files.readAllBytes(entorno.evidencia("alta", "c1.png"));
		String trazas = "Rellenar el formulario\nError 500 al guardar";

		entorno.egea("SF").reportaResultado("alta", trazas, "KO");

		List<JiraStub.Incidencia> bugs = jira.incidencias("Bug");
		assertEquals(1, bugs.size());
		assertEquals("XC-1 - Alta de cliente", bugs.get(0).campo("summary"));
		assertEquals(trazas, bugs.get(0).campo("description"));
		assertArrayEquals(png, bugs.get(0).adjuntos.get("c1.png"));

		List<JiraStub.ResultadoXray> resultados = xray.resultados();
		assertEquals(1, resultados.size());
		// The only Test Execution is the one the import created, and the result must point at its
		// generated key.
		JiraStub.Incidencia ejecucion = jira.incidencias("Test Execution").get(0);
		assertEquals("Regresion nocturna", ejecucion.campo("summary"));
		assertEquals(ejecucion.clave, resultados.get(0).ejecucion);
		assertEquals("XC-1", resultados.get(0).test);
		// Xray Cloud expects FAILED where the Xray Server test expects FAIL.
		assertEquals("FAILED", resultados.get(0).estado);
		assertEquals(trazas, resultados.get(0).comentario);
		assertArrayEquals(png, resultados.get(0).evidencias.get("c1.png"));
		// The result's defects list holds exactly the new Bug key.
		assertEquals(List.of(bugs.get(0).clave), resultados.get(0).defectos);
	}

	@Test
	void elDefectoSeEnlazaAlTestRunMasAllaDeLaPrimeraPagina() throws Exception {
		jira.incidenciaExistente("XC-200", "Test Execution", "Regresion completa");
		Entorno entorno = entorno("XC-200");
		// 100 tests que pasan antes que el que falla: su test run queda en la segunda pagina
		String[][] scripts = new String[101][];
		for (int i = 0; i < 101; i++) {
			jira.incidenciaExistente("XC-" + (i + 1), "Test", "Test " + i);
			scripts[i] = new String[] { "s" + i, "XC-" + (i + 1), "Test " + i };
		}
		entorno.scripts(scripts);
		EgeaCom egea = entorno.egea("SF");
		// The first 100 results pass; only s100, for XC-101, fails.
		for (int i = 0; i < 100; i++) {
			egea.reportaResultado("s" + i, "Correcto", "OK");
		}
		egea.reportaResultado("s100", "Error 500 al guardar", "KO");

		List<JiraStub.ResultadoXray> resultados = xray.resultados();
		assertEquals(101, resultados.size());
		// Result index 100 is the 101st, for XC-101, and must carry the Bug even though its run
		// lies past the first page.
		assertEquals("XC-101", resultados.get(100).test);
		assertEquals(List.of(jira.incidencias("Bug").get(0).clave), resultados.get(100).defectos);
	}
}
