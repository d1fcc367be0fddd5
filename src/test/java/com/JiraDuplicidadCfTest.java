/*
 * Checks that in CF mode with CHKDUPLICIDADBUG=S, reporting the same KO for one script three times
 * opens a Jira Bug on the first report. The second report adds no Bug. A third report adds one
 * again once the first Bug reaches a status listed in BUGSTATUS_OBSOLETO. Both servers are started
 * on port 0 and are stopped in the finally block.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.JiraStub;
import stubs.TeckelStub;

/** Modo CF con CHKDUPLICIDADBUG=S: un KO repetido no duplica el defecto de Jira hasta que su estado es obsoleto */
class JiraDuplicidadCfTest {

	@Test
	void koRepetidoNoDuplicaElDefectoHastaQueEsObsoleto(@TempDir Path dir) throws Exception {
		TeckelStub teckel = new TeckelStub(0);
		JiraStub jira = new JiraStub(0);
		try {
			jira.usuario("qa", "clave");
			jira.proyecto("WEB");
			Entorno entorno = new Entorno(dir).con("SERVIDOR", "127.0.0.1", "PUERTOSERVIDOR", String.valueOf(teckel.getPuerto()),
					"ENDPOINTEGEA", TeckelStub.ENDPOINT, "GESTORCPS", "TECKEL", "GESTORBUGS", "JIRA",
					"CHKDUPLICIDADBUG", "S", "BUGSTATUS_OBSOLETO", "Closed;Resolved",
					"URLJIRA", jira.getUrl(), "USERJIRA", "qa", "PASSJIRA", "clave");
			// Every configuration entry is also published as a Teckel parameter under "5", so CF
			// mode reads the same values the local configuration holds.
			entorno.config.forEach((clave, valor) -> teckel.parametro("5", clave, valor));
			teckel.planificacion("7", "getIdTestPlanPlanificacion", "70");
			teckel.planificacion("7", "getNombreProyectoGestorBugs", "WEB");
			teckel.cp("Login", "PW-1", "Acceso correcto", "II-1");

			EgeaCom egea = entorno.egea("CF");
			egea.reportaTraza("Login", "INFO", "OK", "Abre la pagina", "N");
			egea.reportaTraza("Login", "ERROR", "KO", "Error al entrar:\n\nEl NIF 12345678Z ya existe", "N");
			String trazas = egea.getTrazaLog("Login");

			egea.reportaResultado("Login", trazas, "KO");
			assertEquals(1, jira.incidencias("Bug").size());
			String clave = jira.incidencias("Bug").get(0).clave;
			// The first defect Teckel records carries the Jira issue key, which ties the two
			// managers together.
			assertEquals(clave, teckel.defectos().get(0).get("id"));

			egea.reportaResultado("Login", trazas, "KO");
			assertEquals(1, jira.incidencias("Bug").size());

			// "Closed" is one of the two statuses in BUGSTATUS_OBSOLETO, so the third KO no longer
			// treats the existing Bug as a duplicate and creates a second one.
			jira.estado(clave, "Closed");
			egea.reportaResultado("Login", trazas, "KO");
			assertEquals(2, jira.incidencias("Bug").size());
		} finally {
			teckel.parar();
			jira.parar();
		}
	}
}
