/*
 * Tests CF mode against TeckelStub, as a script would use it. @BeforeEach starts a fresh stub and
 * writes a config file that names TESTLINK and MANTIS, while Teckel configuration 5 names TECKEL,
 * so the tests show which source wins. The planning id 7, package 3 and configuration 5 come from
 * the contexto.txt that Entorno writes. Each test builds its EgeaCom after registering the Teckel
 * data it needs.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.TeckelStub;
import util.report.InfoProvider;

/**
 * Modo CF: cada trabajo pregunta o informa a Teckel (su replica en stubs/), como lo usa un script.
 */
class CfTest {

	@TempDir
	Path dir;

	Entorno entorno;
	TeckelStub teckel;

	@BeforeEach
	void arrancarTeckel() throws Exception {
		// Port 0 is passed, and the port that the stub then reports is written into
		// PUERTOSERVIDOR.
		teckel = new TeckelStub(0);
		entorno = new Entorno(dir).con("SERVIDOR", "127.0.0.1", "PUERTOSERVIDOR", String.valueOf(teckel.getPuerto()),
				"ENDPOINTEGEA", TeckelStub.ENDPOINT, "GESTORCPS", "TESTLINK", "GESTORBUGS", "MANTIS");
		// Configuracion 5 en Teckel: manda los gestores; FICHEROSCRIPTS solo esta en el fichero
		String[] config = { "GESTORCPS", "TECKEL", "GESTORBUGS", "TECKEL", "SCRIPTSYAREPORTANRESULTADOSCPS", "N",
				"SCRIPTSYAREPORTANRESULTADOSBUGS", "N", "RUTAEVIDENCIASNODO", entorno.config.get("RUTAEVIDENCIASNODO") };
		// The array is read as name/value pairs, in steps of two.
		for (int i = 0; i < config.length; i += 2) {
			teckel.parametro("5", config[i], config[i + 1]);
		}
		teckel.planificacion("7", "getIdTestPlanPlanificacion", "70");
		teckel.planificacion("7", "getNombreTestProjectTestLink", "Proyecto Web");
		teckel.planificacion("7", "getNombreProyectoGestorBugs", "Incidencias Web");
		// CP "Alta" has external id PW-2, which the later assertions on defects, external ids and
		// generated data rely on.
		teckel.cp("Alta", "PW-2", "Alta de cliente", "II-2");
	}

	@AfterEach
	void pararTeckel() {
		teckel.parar();
	}

	@Test
	void leeLaConfiguracionDeTeckelSobreLaDelFichero() throws Exception {
		// The parameter is set before the EgeaCom is built, so it is part of the configuration
		// that egea reads.
		teckel.parametro("5", "CHKDUPLICIDADBUG", "S");
		EgeaCom egea = entorno.egea("CF");
		assertEquals("TECKEL", egea.getGestorCPs());
		assertEquals("TECKEL", egea.getGestorBugs());
		// FICHEROSCRIPTS exists only in the file, so its value still comes through while the
		// managers come from Teckel.
		assertEquals("scripts.xls", egea.getFicheroScripts());
		assertEquals("S", egea.getPropiedad("CHKDUPLICIDADBUG", "5"));
	}

	@Test
	void losNombresSonLosDeLaPlanificacion() throws Exception {
		teckel.planificacion("7", "getNombreTestPlanTestLink", "Regresion 2.1");
		teckel.planificacion("7", "getNombreBuildTestLink", "Build 14");
		teckel.planificacion("7", "getIdBuildTestLink", "140");
		EgeaCom egea = entorno.egea("CF");
		assertEquals("Proyecto Web", egea.getNombreProyectoCP());
		assertEquals("Regresion 2.1", egea.getNombreTestPlanCP());
		assertEquals("Build 14", egea.getNombreBuildCP());
		assertEquals("140", egea.getIdBuildCP());
		assertEquals("Incidencias Web", egea.getNombreProyectoBug());
		// The version id is registered after the EgeaCom was created and is still expected, so
		// getZephyrVersionId asks Teckel at call time, with the ids "10" and "70".
		teckel.planificacion("7", "getVersionId", "10200");
		assertEquals("10200", InfoProvider.getZephyrVersionId(egea, "10", "70"));
	}

	@Test
	void lasTrazasQuedanEnTeckelYSeLeen() throws Exception {
		EgeaCom egea = entorno.egea("CF");
		egea.reportaTraza("Alta", "INFO", "OK", "Cliente 'Ana' + 50%", "N");
		// The call with the extra "II-2" argument tags that trace, so getTrazaLog with that filter
		// returns only the second line.
		egea.reportaTraza("Alta", "II-2", "ERROR", "KO", "Falta el NIF\nen el alta", "N");

		// Teckel stores the text with the newline turned into "<br>", while getTrazaLog returns
		// "LEVEL - RESULT - text" lines with the original newline.
		assertEquals(List.of("Cliente 'Ana' + 50%", "Falta el NIF<br>en el alta"), teckel.trazas("7", "Alta"));
		assertEquals("INFO - OK - Cliente 'Ana' + 50%\nERROR - KO - Falta el NIF\nen el alta", egea.getTrazaLog("Alta"));
		assertEquals("ERROR - KO - Falta el NIF\nen el alta", egea.getTrazaLog("Alta", "II-2"));
	}

	@Test
	void elResultadoDelAncestroEsElUltimoReportado() throws Exception {
		EgeaCom egea = entorno.egea("CF");
		egea.reportaResultado("Alta", "Alta correcta", "OK");
		// isResultadoOKCPAncestro follows the last reported result: true after the OK, false after
		// the later KO.
		assertTrue(egea.isResultadoOKCPAncestro("Alta"));
		egea.reportaResultado("Alta", "No se guarda", "KO");
		assertEquals("KO", teckel.resultado("7", "Alta"));
		assertFalse(egea.isResultadoOKCPAncestro("Alta"));
	}

	@Test
	void unKONoDuplicaElDefectoDeTeckelMientrasNoEsteObsoleto() throws Exception {
		teckel.parametro("5", "CHKDUPLICIDADBUG", "S");
		teckel.parametro("5", "BUGSTATUS_OBSOLETO", "CERRADO;RESUELTO");
		// The "+" and "%" in the project name check that the value reaches Teckel unaltered.
		teckel.planificacion("7", "getNombreProyectoGestorBugs", "Incidencias I+D 100%");
		EgeaCom egea = entorno.egea("CF");
		egea.reportaResultado("Alta", "No se guarda el cliente", "KO");
		List<Map<String, String>> defectos = teckel.defectos();
		assertEquals(1, defectos.size());
		Map<String, String> defecto = defectos.get(0);
		// The defect is opened in state NUEVO with the CP's planning, script, external id, name,
		// description and bug project.
		assertEquals(List.of("TECKEL", "7", "Alta", "PW-2", "Alta de cliente", "No se guarda el cliente", "NUEVO", "Incidencias I+D 100%"),
				List.of(defecto.get("gestorBugs"), defecto.get("idPlanif"), defecto.get("nombreCP"), defecto.get("idCP"),
						defecto.get("titulo"), defecto.get("desc"), defecto.get("estado"), defecto.get("nombreProyectoBug")));

		egea.reportaResultado("Alta", "Sigue sin guardarse", "KO");
		// A second KO while the defect is still NUEVO adds no defect.
		assertEquals(1, teckel.defectos().size());

		teckel.estadoDefecto(defecto.get("id"), "CERRADO");
		// Once the defect is in a BUGSTATUS_OBSOLETO state, the next KO marks the old one OBSOLETO
		// and opens a new one with the new description.
		egea.reportaResultado("Alta", "Vuelve a fallar", "KO");
		defectos = teckel.defectos();
		assertEquals(2, defectos.size());
		assertEquals(TeckelStub.OBSOLETO, defectos.get(0).get("estado"));
		assertEquals("Vuelve a fallar", defectos.get(1).get("desc"));
	}

	@Test
	void losStepsGuardanElResultadoEnTeckel() throws Exception {
		EgeaCom egea = entorno.egea("CF");
		egea.reportaStep("Alta", 1, "Paso 1", "OK", null);
		assertEquals("OK", teckel.resultado("7", "Alta"));
		// Steps with and without the "II-2" argument both overwrite the CP result in Teckel,
		// ending at the last step's KO.
		egea.reportaStep("Alta", "II-2", 2, "Paso 2", "KO", null);
		assertEquals("KO", teckel.resultado("7", "Alta"));
	}

	@Test
	void unDatoCompartidoLoLeeOtroCP() throws Exception {
		EgeaCom egea = entorno.egea("CF");
		// The value is written under script "Alta" and read under "Baja"; the accent and ampersand
		// must survive the round trip.
		egea.setDatoCompartido("Alta", "cliente", "Ana María & Cía");
		assertEquals("Ana María & Cía", egea.getDatoCompartido("Baja", "cliente"));
	}

	@Test
	void laPlanificacionDaExternalIdYVariablesGlobales() throws Exception {
		teckel.variableGlobal("7", "URL", "http://app/alta?x=1");
		// The variable name contains a space, and the URL in the other variable contains "?" and
		// "=".
		teckel.variableGlobal("7", "USUARIO WEB", "ana");
		EgeaCom egea = entorno.egea("CF");
		assertEquals("PW-2", egea.getExternalIdCP("Alta", "70"));
		assertArrayEquals(new String[] { "URL", "USUARIO WEB" }, egea.getListaVariablesGlobalesPlanificacion("7"));
		assertEquals("ana", egea.getValorVariableGlobal("7", "USUARIO WEB"));
	}

	@Test
	void enGeneracionSoloSeEscribeElDatoGenerado() throws Exception {
		// Rewriting contexto.txt with MODOEJECUCION=G before building the EgeaCom switches it to
		// generation mode.
		entorno.contexto("G");
		EgeaCom egea = entorno.egea("CF");
		List<String> antes = teckel.servicios();
		egea.reportaTraza("Alta", "INFO", "OK", "Sin envio", "N");
		egea.reportaResultado("Alta", "Sin envio", "KO");
		// The list of services called on Teckel is unchanged, so neither the trace nor the KO
		// result reached the server.
		assertEquals(antes, teckel.servicios());

		egea.escribirDatoGenerado("Alta", "pedido", "P-1 / 2");
		// The generated record takes planning 7 and package 3 from contexto.txt and external id
		// PW-2 from the CP of "Alta".
		assertEquals(List.of(Map.of("idPlanif", "7", "idPaq", "3", "script", "Alta", "extId", "PW-2", "n", "pedido", "v", "P-1 / 2")),
				teckel.datosGenerados());
	}
}
