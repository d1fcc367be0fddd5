/*
 * Runs one SF-mode KO with Xray Server as test-case manager and Jira as bug manager, both answered
 * by a single JiraStub. It checks three outcomes: a Bug built from the script's id, description,
 * traces and evidence; a FAIL result in Test Execution XS-20; and a link from test XS-1 to that
 * Bug. The Test and Test Execution issues are seeded before the configuration is written.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.JiraStub;

/** GESTORBUGS=JIRA con GESTORCPS=XRAY - SERVER en modo SF: defecto en Jira, resultado en la Test Execution y enlace */
class JiraXrayServerTest {

	@Test
	void koCreaDefectoReportaResultadoYEnlaza(@TempDir Path dir) throws Exception {
		JiraStub jira = new JiraStub(0);
		try {
			jira.usuario("qa", "clave");
			jira.proyecto("XS");
			jira.incidenciaExistente("XS-1", "Test", "Login");
			jira.incidenciaExistente("XS-20", "Test Execution", "Regresion");
			// The Xray Server settings reuse the Jira server's URL, with a trailing slash, and its
			// credentials, so the one server answers both the Jira and the Xray calls.
			Entorno entorno = new Entorno(dir).con("GESTORCPS", "XRAY - SERVER", "GESTORBUGS", "JIRA",
					"URLJIRA", jira.getUrl(), "USERJIRA", "qa", "PASSJIRA", "clave", "JRPROYECTO", "XS",
					"URLXRAYSERVER", jira.getUrl() + "/", "USERXRAYSERVER", "qa", "PASSXRAYSERVER", "clave",
					"PROJECTXRAYSERVER", "XS", "TESTPLANXRAYSERVER", "XS-10", "TESTEXECUTIONXRAYSERVER", "XS-20");
			entorno.scripts(new String[] { "login", "XS-1", "Login correcto" });
			// The bytes of c1.png are read back so they can be compared with both the Bug
			// attachment and the Xray evidence.
			byte[] png = Files.readAllBytes(entorno.evidencia("login", "c1.png"));
			String trazas = "Abrir la pagina\nEl boton no responde";

			entorno.egea("SF").reportaResultado("login", trazas, "KO");

			List<JiraStub.Incidencia> bugs = jira.incidencias("Bug");
			assertEquals(1, bugs.size());
			JiraStub.Incidencia bug = bugs.get(0);
			// The summary joins the script's external id and description with " - ", here "XS-1 -
			// Login correcto".
			assertEquals("XS-1 - Login correcto", bug.campo("summary"));
			assertEquals(trazas, bug.campo("description"));
			assertArrayEquals(png, bug.adjuntos.get("c1.png"));

			List<JiraStub.ResultadoXray> resultados = jira.resultadosXray();
			assertEquals(1, resultados.size());
			assertEquals("XS-20", resultados.get(0).ejecucion);
			assertEquals("XS-1", resultados.get(0).test);
			assertEquals("FAIL", resultados.get(0).estado);
			assertEquals(trazas, resultados.get(0).comentario);
			assertArrayEquals(png, resultados.get(0).evidencias.get("c1.png"));

			List<JiraStub.Enlace> enlaces = jira.enlaces();
			assertEquals(1, enlaces.size());
			// The link goes from the test XS-1 (inward) to the new Bug (outward).
			assertEquals("XS-1", enlaces.get(0).entrante);
			assertEquals(bug.clave, enlaces.get(0).saliente);
		} finally {
			jira.parar();
		}
	}
}
