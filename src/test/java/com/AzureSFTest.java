/*
 * Checks in SF mode, with Azure DevOps managing both CPs and Bugs, that
 * crearVersionEjecucionTestPlan opens a named run on plan 41. A KO then creates a Bug in the
 * AZUREPROYECTOMT project, attaches the evidence PNG to it, and records a Failed result linked to
 * that Bug and carrying the same attachment.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.AzureDevopsStub;

/** Azure DevOps como gestor de CPs y de defectos en modo SF: run del test plan, Bug y resultado KO */
class AzureSFTest {

	@TempDir
	Path dir;

	@Test
	void runYResultadoKOConBugAsociado() throws Exception {
		AzureDevopsStub azure = new AzureDevopsStub(0, "org", "qa", "pat-1");
		try {
			azure.planPruebas("Tienda", "41", "Regresion", "1201");
			Entorno entorno = new Entorno(dir);
			// The scripts sheet maps script "compra" to external id 1201, the test case id in the
			// stub's plan.
			entorno.scripts(new String[] { "compra", "1201", "Compra con tarjeta" });
			entorno.con("GESTORCPS", "AZURE DEVOPS", "GESTORBUGS", "AZURE DEVOPS",
					"URLAZURE", azure.getUrlOrganizacion(), "USERAZURE", "qa", "PASSAZURE", "pat-1",
					"AZUREPROYECTOTL", "Tienda", "TESTPLANAZURE", "Regresion",
					"URLDEFECTOAZURE", azure.getUrlOrganizacion(), "USERDEFECTOAZURE", "qa", "PASSDEFECTOAZURE", "pat-1",
					"AZUREPROYECTOMT", "Incidencias");
			EgeaCom egea = entorno.egea("SF");

			String idRun = egea.crearVersionEjecucionTestPlan("Nocturna", "compra");
			JSONObject run = azure.run(idRun);
			assertEquals("Nocturna", run.getString("name"));
			assertEquals("41", run.getJSONObject("plan").getString("id"));

			// como el setup de un script: el id del run a la configuracion
			entorno.con("AZUREIDRUN", idRun);
			egea.leerConfiguracion(entorno.ficheroConfig());
			// The PNG is left in the evidence folder of planning 7 so that the KO picks it up for
			// the Bug and for the result.
			entorno.evidencia("compra", "captura1.png");
			// The newline and angle brackets check escaping: the Bug's ReproSteps expects "<br>"
			// and "&lt;"/"&gt;", while the result comment keeps the raw text.
			egea.reportaResultado("compra", "Paso 1 OK\nPaso 2 <KO>", "KO");

			List<JSONObject> bugs = azure.workItems();
			assertEquals(1, bugs.size());
			JSONObject campos = bugs.get(0).getJSONObject("fields");
			assertEquals("Incidencias", campos.getString("System.TeamProject"));
			// The title is externalId + " - " + CP name, as BeanGestor.getTitulo builds it: "1201"
			// + " - " + "Compra con tarjeta".
			assertEquals("1201 - Compra con tarjeta", campos.getString("System.Title"));
			assertEquals("Paso 1 OK<br>Paso 2 &lt;KO&gt;", campos.getString("Microsoft.VSTS.TCM.ReproSteps"));
			assertEquals("AttachedFile", bugs.get(0).getJSONArray("relations").getJSONObject(0).getString("rel"));
			assertTrue(azure.adjuntos().containsKey("captura1.png"));

			assertEquals(1, run.getJSONArray("results").length());
			JSONObject resultado = run.getJSONArray("results").getJSONObject(0);
			assertEquals("1201", resultado.getJSONObject("testCase").getString("id"));
			assertEquals("Failed", resultado.getString("outcome"));
			assertEquals("Paso 1 OK\nPaso 2 <KO>", resultado.getString("comment"));
			assertEquals(String.valueOf(bugs.get(0).get("id")),
					String.valueOf(resultado.getJSONArray("associatedBugs").getJSONObject(0).get("id")));
			assertEquals("captura1.png", resultado.getJSONArray("attachments").getJSONObject(0).getString("fileName"));
		} finally {
			azure.parar();
		}
	}
}
