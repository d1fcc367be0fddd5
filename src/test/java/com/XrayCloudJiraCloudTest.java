package com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.JiraCloudStub;
import stubs.JiraStub;
import stubs.XrayCloudStub;

/** GESTORBUGS=JIRA - CLOUD con GESTORCPS=XRAY - CLOUD en modo SF, con una Test Execution que crea la importacion */
class XrayCloudJiraCloudTest {

	@Test
	void koCreaDefectoReportaResultadoYEnlaza(@TempDir Path dir) throws Exception {
		JiraCloudStub jira = new JiraCloudStub(0);
		XrayCloudStub xray = new XrayCloudStub(0, jira);
		try {
			jira.usuario("qa@empresa.com", "api-token");
			jira.proyecto("XC");
			jira.incidenciaExistente("XC-1", "Test", "Alta");
			xray.cliente("id-cliente", "secreto");
			Entorno entorno = new Entorno(dir).con("GESTORCPS", "XRAY - CLOUD", "GESTORBUGS", "JIRA - CLOUD",
					"URLJIRACLOUD", jira.getUrl(), "USERJIRACLOUD", "qa@empresa.com", "PASSJIRACLOUD", "api-token",
					"JRPROYECTOCLOUD", "XC", "XRAYCLOUDURL", xray.getUrl(), "XRAYCLOUDCLIENTID", "id-cliente",
					"XRAYCLOUDCLIENTSECRET", "secreto", "PROJECTXRAYCLOUD", "XC", "TESTPLANXRAYCLOUD", "XC-10",
					"TESTEXECUTIONXRAYCLOUD", "Regresion nocturna");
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
			JiraStub.Incidencia ejecucion = jira.incidencias("Test Execution").get(0);
			assertEquals("Regresion nocturna", ejecucion.campo("summary"));
			assertEquals(ejecucion.clave, resultados.get(0).ejecucion);
			assertEquals("XC-1", resultados.get(0).test);
			assertEquals("FAILED", resultados.get(0).estado);
			assertEquals(trazas, resultados.get(0).comentario);
			assertArrayEquals(png, resultados.get(0).evidencias.get("c1.png"));
			assertEquals(List.of(bugs.get(0).clave), resultados.get(0).defectos);
		} finally {
			jira.parar();
			xray.parar();
		}
	}
}
