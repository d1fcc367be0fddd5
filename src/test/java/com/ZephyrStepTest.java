/*
 * Reports two steps of Login in SF mode, with Zephyr holding the test cases and Jira the bugs:
 * step 1 is OK and step 2 is KO. The KO must create one Jira Bug whose description is the step
 * text. Zephyr's latest result for PW-T1 in cycle PW-C1 must be Fail, with the Bug linked to the
 * whole result and to step 2 only. Both servers start on port 0 and are stopped in finally.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.JiraStub;
import stubs.ZephyrStub;

/**
 * GESTORCPS=ZEPHYR con GESTORBUGS=JIRA: el step KO queda fallido en el resultado del caso en el
 * ciclo, se crea el Bug en Jira y se enlaza con el resultado y con ese paso.
 */
class ZephyrStepTest {

	@TempDir
	Path dir;

	@Test
	void stepKOFallaElPasoCreaElBugYLoEnlaza() throws Exception {
		ZephyrStub zephyr = new ZephyrStub(0, "qa", "clave");
		JiraStub jira = new JiraStub(0);
		try {
			// The cycle has no folder and no version, matching a configuration that sets neither
			// ZPFOLDER nor ZPVERSION.
			zephyr.ciclo("PW", "PW-C1", "Regresion", null, null);
			// The case has three steps, so step 3 stays Not Executed after only two are reported.
			zephyr.casoEnCiclo("PW-C1", "PW-T1", 3);
			jira.usuario("qa", "jclave");
			jira.proyecto("PW");
			Entorno entorno = new Entorno(dir);
			entorno.con("GESTORCPS", "ZEPHYR", "GESTORBUGS", "JIRA", "URLZEPHYR", zephyr.getUrl(), "USERZEPHYR", "qa",
					"PASSZEPHYR", "clave", "ZPPROYECTO", "PW", "ZPCICLO", "Regresion",
					"URLJIRA", jira.getUrl(), "USERJIRA", "qa", "PASSJIRA", "jclave", "JRPROYECTO", "PW");
			entorno.scripts(new String[] { "Login", "PW-T1", "Acceso correcto" });

			EgeaCom egea = entorno.egea("SF");
			// Steps are numbered from 1, while scriptResults below is indexed from 0, so step 2 is
			// index 1.
			egea.reportaStep("Login", 1, "Pantalla de acceso", "OK", null);
			egea.reportaStep("Login", 2, "El boton Entrar no responde", "KO", null);

			List<JiraStub.Incidencia> bugs = jira.incidencias("Bug");
			assertEquals(1, bugs.size());
			String bug = bugs.get(0).clave;
			assertEquals("El boton Entrar no responde", bugs.get(0).campo("description"));

			JSONObject resultado = zephyr.ultimoResultado("PW-C1", "PW-T1");
			assertEquals("Fail", resultado.getString("status"));
			assertEquals(List.of(bug), resultado.getJSONArray("issueLinks").toList());
			JSONArray pasos = resultado.getJSONArray("scriptResults");
			assertEquals("Pass", pasos.getJSONObject(0).getString("status"));
			assertEquals("Fail", pasos.getJSONObject(1).getString("status"));
			assertEquals("Not Executed", pasos.getJSONObject(2).getString("status"));
			assertEquals(List.of(bug), pasos.getJSONObject(1).getJSONArray("issueLinks").toList());
			// Only the failing step carries the link; the passed step 1 has no issueLinks entry at
			// all.
			assertFalse(pasos.getJSONObject(0).has("issueLinks"));
		} finally {
			zephyr.parar();
			jira.parar();
		}
	}
}
