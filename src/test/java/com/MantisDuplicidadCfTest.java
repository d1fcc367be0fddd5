/*
 * Repeats the duplicate check with Mantis as bug manager: in CF mode with CHKDUPLICIDADBUG=S, a
 * repeated KO for script Login adds no Mantis defect while the first one is alive. It adds one
 * once the first defect's status is listed in BUGSTATUS_OBSOLETO. Each test gets fresh Teckel and
 * Mantis servers from arrancar, which are stopped in parar. Teckel is fed the whole configuration
 * plus the plan id and the bug-project name.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.MantisStub;
import stubs.TeckelStub;

/**
 * Modo CF con CHKDUPLICIDADBUG=S: un KO repetido no duplica el defecto de Mantis mientras siga vivo.
 */
class MantisDuplicidadCfTest {

	@TempDir
	Path dir;

	TeckelStub teckel;
	MantisStub mantis;
	Entorno entorno;

	@BeforeEach
	void arrancar() throws Exception {
		teckel = new TeckelStub(0);
		mantis = new MantisStub(0, "robot", "token-mt");
		mantis.proyecto("Web MT", "General");
		entorno = new Entorno(dir).con("SERVIDOR", "127.0.0.1", "PUERTOSERVIDOR", String.valueOf(teckel.getPuerto()),
				"ENDPOINTEGEA", TeckelStub.ENDPOINT, "GESTORCPS", "TECKEL", "GESTORBUGS", "MANTIS",
				"CHKDUPLICIDADBUG", "S", "BUGSTATUS_OBSOLETO", "resolved;closed",
				"URLMANTIS", mantis.getUrl(), "USERMT", "robot", "PASSMT", "token-mt");
		// Copies each local setting into Teckel under "5" so CF mode sees the same values.
		entorno.config.forEach((clave, valor) -> teckel.parametro("5", clave, valor));
		teckel.planificacion("7", "getIdTestPlanPlanificacion", "70");
		// The bug project name Teckel returns must match the project seeded in Mantis, "Web MT",
		// or no defect could be filed there.
		teckel.planificacion("7", "getNombreProyectoGestorBugs", "Web MT");
		teckel.cp("Login", "PW-1", "Acceso correcto", "II-1");
	}

	@AfterEach
	void parar() {
		teckel.parar();
		mantis.parar();
	}

	@Test
	void koRepetidoNoDuplicaElDefectoHastaQueEsObsoleto() throws Exception {
		EgeaCom egea = entorno.egea("CF");
		egea.reportaTraza("Login", "INFO", "OK", "Abre la pagina", "N");
		egea.reportaTraza("Login", "ERROR", "KO", "Error al entrar:\n\nEl NIF 12345678Z ya existe", "N");
		String trazas = egea.getTrazaLog("Login");

		egea.reportaResultado("Login", trazas, "KO");
		assertEquals(1, mantis.defectos().size());
		assertEquals("PW-1 - Acceso correcto", mantis.defectos().get(0).resumen);

		egea.reportaResultado("Login", trazas, "KO");
		assertEquals(1, mantis.defectos().size());

		// The test takes the first defect's id to be "1". "closed" is in BUGSTATUS_OBSOLETO, so
		// the next KO is treated as new.
		mantis.estado("1", "closed");
		egea.reportaResultado("Login", trazas, "KO");
		assertEquals(2, mantis.defectos().size());
	}
}
