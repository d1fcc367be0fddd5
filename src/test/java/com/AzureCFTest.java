/*
 * Checks in CF mode, against Teckel and Azure DevOps stubs, that with CHKDUPLICIDADBUG=S a
 * repeated KO on the same script reuses the open Bug instead of creating another. After the Bug is
 * moved to a state listed in BUGSTATUS_OBSOLETO, the next KO creates a second Bug. The run is
 * created first and its id is registered in the planning, so that the results land in that run.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.AzureDevopsStub;
import stubs.TeckelStub;

/** Azure DevOps en modo CF: comprobacion de duplicidad del Bug con su estado y sus trazas */
class AzureCFTest {

	@TempDir
	Path dir;

	@Test
	void unSegundoKOConElBugAbiertoYLasMismasTrazasNoCreaOtro() throws Exception {
		TeckelStub teckel = new TeckelStub(0);
		// The user and token passed to the stub are the same ones written below into
		// USERAZURE/PASSAZURE and into the defect pair USERDEFECTOAZURE/PASSDEFECTOAZURE.
		AzureDevopsStub azure = new AzureDevopsStub(0, "org", "qa", "pat-1");
		try {
			// The project, plan id, plan name and test case id given here match the planning
			// values below ("Tienda", "41", "Regresion") and the external id "1201" of the CP.
			azure.planPruebas("Tienda", "41", "Regresion", "1201");
			Entorno entorno = new Entorno(dir).con("SERVIDOR", "127.0.0.1", "PUERTOSERVIDOR", String.valueOf(teckel.getPuerto()),
					"ENDPOINTEGEA", TeckelStub.ENDPOINT, "GESTORCPS", "AZURE DEVOPS", "GESTORBUGS", "AZURE DEVOPS",
					"URLAZURE", azure.getUrlOrganizacion(), "USERAZURE", "qa", "PASSAZURE", "pat-1",
					"URLDEFECTOAZURE", azure.getUrlOrganizacion(), "USERDEFECTOAZURE", "qa", "PASSDEFECTOAZURE", "pat-1",
					"CHKDUPLICIDADBUG", "S", "BUGSTATUS_OBSOLETO", "Closed;Done");
			// In CF mode the parameters come from Teckel, so every entry of the config file is
			// copied into configuration 5, the IDCONFIGURACION that Entorno writes in
			// contexto.txt.
			entorno.config.forEach((clave, valor) -> teckel.parametro("5", clave, valor));
			teckel.planificacion("7", "getNombreTestProjectTestLink", "Tienda");
			teckel.planificacion("7", "getNombreTestPlanTestLink", "Regresion");
			teckel.planificacion("7", "getIdTestPlanPlanificacion", "41");
			teckel.planificacion("7", "getNombreProyectoGestorBugs", "Incidencias");
			teckel.cp("compra", "1201", "Compra con tarjeta", "II-1");
			EgeaCom egea = entorno.egea("CF");

			// The run has to exist before any result is reported; its id is then stored as
			// getIdBuildTestLink, which is where AzureDevopsBean.getIdRun reads it through
			// getIdBuildCP.
			String idRun = egea.crearVersionEjecucionTestPlan("Nocturna", "compra");
			teckel.planificacion("7", "getIdBuildTestLink", idRun);
			egea.reportaTraza("compra", "INFO", "OK", "Paso 1", "N");
			egea.reportaTraza("compra", "ERROR", "KO", "Paso 2:\n\nSin stock", "N");
			// The same trace text is reused for every later KO, so each reported result carries as
			// many lines as there are traces in Teckel.
			String trazas = egea.getTrazaLog("compra");
			egea.reportaResultado("compra", trazas, "KO");

			List<JSONObject> bugs = azure.workItems();
			assertEquals(1, bugs.size());
			String idBug = String.valueOf(bugs.get(0).get("id"));
			// The Bug id must also be recorded as a Teckel defect under the AZURE DEVOPS manager.
			List<Map<String, String>> defectos = teckel.defectos();
			assertEquals(idBug, defectos.get(0).get("id"));
			assertEquals("AZURE DEVOPS", defectos.get(0).get("gestorBugs"));

			// Bug en estado New con tantas lineas como trazas en Teckel: no se duplica
			egea.reportaResultado("compra", trazas, "KO");
			assertEquals(1, azure.workItems().size());
			// After two KOs the run still holds a single result, and that result is linked to the
			// first Bug.
			assertEquals(1, azure.run(idRun).getJSONArray("results").length());
			JSONObject resultado = azure.run(idRun).getJSONArray("results").getJSONObject(0);
			assertEquals("Failed", resultado.getString("outcome"));
			assertEquals(idBug, String.valueOf(resultado.getJSONArray("associatedBugs").getJSONObject(0).get("id")));

			// Bug cerrado (estado obsoleto): el siguiente KO crea otro
			azure.estadoWorkItem(idBug, "Closed");
			egea.reportaResultado("compra", trazas, "KO");
			assertEquals(2, azure.workItems().size());
		} finally {
			// Both stubs are stopped in finally so that a failed assertion does not leave their
			// ports open.
			azure.parar();
			teckel.parar();
		}
	}
}
