/*
 * Checks in SF mode that an OK result on Azure DevOps is stored as Passed, with the trace text as
 * its comment, and that no work item is created. The scripts sheet supplies external id 1201 for
 * the script "compra".
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.AzureDevopsStub;

/** Azure DevOps en modo SF: un OK queda como Passed en el run, sin Bug */
class AzureOKTest {

	@TempDir
	Path dir;

	@Test
	void resultadoOKSinBug() throws Exception {
		AzureDevopsStub azure = new AzureDevopsStub(0, "org", "qa", "pat-1");
		try {
			azure.planPruebas("Tienda", "41", "Regresion", "1201");
			Entorno entorno = new Entorno(dir);
			entorno.scripts(new String[] { "compra", "1201", "Compra con tarjeta" });
			entorno.con("GESTORCPS", "AZURE DEVOPS", "GESTORBUGS", "AZURE DEVOPS", "URLAZURE", azure.getUrlOrganizacion(),
					"USERAZURE", "qa", "PASSAZURE", "pat-1", "AZUREPROYECTOTL", "Tienda", "TESTPLANAZURE", "Regresion");
			// The run is created with a first EgeaCom. AZUREIDRUN is then added and a new EgeaCom
			// reads the rewritten config, so that reportaResultado finds the run id.
			String idRun = entorno.egea("SF").crearVersionEjecucionTestPlan("Diaria", "compra");
			EgeaCom egea = entorno.con("AZUREIDRUN", idRun).egea("SF");
			egea.reportaResultado("compra", "Paso 1 OK", "OK");

			JSONObject resultado = azure.run(idRun).getJSONArray("results").getJSONObject(0);
			assertEquals("Passed", resultado.getString("outcome"));
			assertEquals("Paso 1 OK", resultado.getString("comment"));
			// An OK must neither link a Bug in the result nor create any work item.
			assertFalse(resultado.has("associatedBugs"));
			assertEquals(0, azure.workItems().size());
		} finally {
			azure.parar();
		}
	}
}
