/*
 * Exercises ALM Octane as both test-case and defect manager in SF mode, against a server seeded
 * with suite 3001 holding test 4001 and product area 5001. A KO must create a suite run named
 * after SUITERUNOCTANE and a failed run of test 4001 beneath it. It must also create a defect
 * linked to that test, run and area, plus attachments on both the run and the defect. A wrong
 * client secret must be refused with nothing recorded. The helpers unico and id read back the JSON
 * entities the server kept.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.OctaneStub;
import util.report.beans.OctaneBean;

/**
 * ALM Octane como gestor de CPs y de defectos (modo SF): run del test en la suite run,
 * defecto vinculado al test y al run, y sesion rechazada con un secreto erroneo.
 */
class OctaneTest {

	@TempDir
	Path dir;

	OctaneStub octane;
	Entorno entorno;

	@BeforeEach
	void preparar() throws Exception {
		octane = new OctaneStub(0, "api-egea", "secreto", "1001", "1002");
		octane.suite("3001", "Regresion pagos", "4001");
		octane.areaProducto("5001", "Pagos");
		entorno = new Entorno(dir);
		entorno.scripts(new String[] { "Pago", "4001", "Pago con tarjeta" });
		// Suite and product area are configured by name ("Regresion pagos", "Pagos"), while the
		// assertions expect their ids 3001 and 5001, so the reporter has to resolve names to ids.
		entorno.con("GESTORCPS", "ALM / OCTANE", "GESTORBUGS", "ALM / OCTANE",
				"URLOCTANE", octane.getUrl(), "CLIENTIDOCTANE", "api-egea", "CLIENTSECRETOCTANE", "secreto",
				"SHAREDSPACEUIDOCTANE", "1001", "WORKSPACEIDOCTANE", "1002", "RELEASEIDOCTANE", "6001",
				"TESTSUITEOCTANE", "Regresion pagos", "SUITERUNOCTANE", "Sprint 4",
				"URLDEFECTOOCTANE", octane.getUrl(), "CLIENTIDDEFECTOOCTANE", "api-egea", "CLIENTSECRETDEFECTOOCTANE", "secreto",
				"SHAREDSPACEUIDDEFECTOOCTANE", "1001", "WORKSPACEIDDEFECTOOCTANE", "1002", "APPMODULEDEFECTOOCTANE", "Pagos");
	}

	@AfterEach
	void parar() {
		octane.parar();
	}

	@Test
	void koRegistraRunFallidoEnLaSuiteRunYDefectoVinculado() throws Exception {
		// Creates captura1.png as evidence for Pago; it must end up attached to both the run and
		// the defect.
		entorno.evidencia("Pago", "captura1.png");
		EgeaCom egea = entorno.egea("SF");
		egea.reportaResultado("Pago", "Tarjeta aceptada\nImporte distinto del esperado", "KO");

		JSONObject suiteRun = unico(octane.runs(), r -> r.optString("subtype").equals("run_suite"));
		assertEquals("Sprint 4", suiteRun.getString("name"));
		assertEquals("3001", id(suiteRun, "test"));
		assertEquals("6001", id(suiteRun, "release"));
		// Picks the one run whose parent_suite id equals the suite run's id. Runs without
		// parent_suite compare against "" and are filtered out, which also drops the suite run
		// itself.
		JSONObject run = unico(octane.runs(), r -> suiteRun.getString("id").equals(r.has("parent_suite") ? id(r, "parent_suite") : ""));
		assertEquals("4001", id(run, "test"));
		assertEquals("list_node.run_native_status.failed", id(run, "native_status"));
		assertTrue(run.getString("description").contains("Importe distinto del esperado"));
		// OctaneBean must expose the id of the failed run, not that of the suite run.
		assertEquals(run.getString("id"), OctaneBean.getIdRun());

		JSONObject defecto = unico(octane.defectos(), d -> true);
		assertEquals("4001 - Pago con tarjeta", defecto.getString("name"));
		assertEquals("phase.defect.new", id(defecto, "phase"));
		assertEquals("4001", defecto.getJSONObject("test").getJSONArray("data").getJSONObject(0).getString("id"));
		assertEquals(run.getString("id"), id(defecto, "run"));
		assertEquals("5001", defecto.getJSONObject("product_areas").getJSONArray("data").getJSONObject(0).getString("id"));

		JSONObject enRun = unico(octane.adjuntos(), a -> a.has("owner_run"));
		assertEquals(run.getString("id"), id(enRun, "owner_run"));
		assertEquals("captura1.png", enRun.getString("name"));
		assertEquals(defecto.getString("id"), id(unico(octane.adjuntos(), a -> a.has("owner_work_item")), "owner_work_item"));
	}

	@Test
	void conSecretoErroneoSeRechazaLaSesionYNoSeRegistraNada() throws Exception {
		// Only CLIENTSECRETOCTANE changes; the test expects exactly one rejected sign-in and no
		// run at all.
		entorno.con("CLIENTSECRETOCTANE", "otro");
		EgeaCom egea = entorno.egea("SF");
		egea.reportaResultado("Pago", "Pago completado", "OK");

		assertEquals(1, octane.rechazos());
		assertTrue(octane.runs().isEmpty());
	}

	/**
	 * Filters the entities and asserts exactly one match, printing the matches on failure so that
	 * a missing or duplicated entity shows what was found.
	 */
	private static JSONObject unico(List<JSONObject> entidades, Predicate<JSONObject> filtro) {
		List<JSONObject> hallados = entidades.stream().filter(filtro).toList();
		assertEquals(1, hallados.size(), hallados.toString());
		return hallados.get(0);
	}

	/**
	 * Reads the id of a reference field such as "test" or "release". toString gives the same text
	 * whether the id is stored as the number 3001 or the string "3001".
	 */
	private static String id(JSONObject entidad, String referencia) {
		return entidad.getJSONObject(referencia).get("id").toString();
	}
}
