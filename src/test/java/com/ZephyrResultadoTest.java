package com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ZephyrStub;

/**
 * GESTORCPS=ZEPHYR: el resultado OK de un script queda como Pass del caso de prueba en el ciclo
 * ZPCICLO (de la carpeta y version configuradas), con las trazas y la evidencia adjunta.
 */
class ZephyrResultadoTest {

	@TempDir
	Path dir;

	@Test
	void resultadoOKConEvidenciaEnElCicloConfigurado() throws Exception {
		ZephyrStub zephyr = new ZephyrStub(0, "qa", "clave");
		try {
			// mismos nombres en otra carpeta y en otra version: no son el ciclo configurado
			zephyr.ciclo("PW", "PW-C1", "Regresion", "/Movil", "2.0");
			zephyr.ciclo("PW", "PW-C2", "Regresion", "/Web", "1.0");
			zephyr.ciclo("PW", "PW-C3", "Regresion", "/Web", "2.0");
			for (String ciclo : new String[] { "PW-C1", "PW-C2", "PW-C3" }) {
				// The same test PW-T1, with 3 steps, sits in all three cycles.
				zephyr.casoEnCiclo(ciclo, "PW-T1", 3);
			}
			Entorno entorno = new Entorno(dir);
			entorno.con("GESTORCPS", "ZEPHYR", "GESTORBUGS", "JIRA", "URLZEPHYR", zephyr.getUrl(), "USERZEPHYR", "qa",
					"PASSZEPHYR", "clave", "ZPPROYECTO", "PW", "ZPCICLO", "Regresion", "ZPVERSION", "2.0", "ZPFOLDER", "Web");
			entorno.scripts(new String[] { "Login", "PW-T1", "Acceso correcto" });
			entorno.evidencia("Login", "captura1.png");

			entorno.egea("SF").reportaResultado("Login", "Pantalla de acceso\nUsuario dentro", "OK");

			JSONObject resultado = zephyr.ultimoResultado("PW-C3", "PW-T1");
			assertEquals("Pass", resultado.getString("status"));
			// The newline in the traces becomes an HTML line break. The pattern accepts <br>,
			// <br/> and <br />.
			assertTrue(resultado.getString("comment").matches("Pantalla de acceso<br\\s*/?>Usuario dentro"), resultado.getString("comment"));
			assertEquals(Set.of("captura1.png"), zephyr.adjuntos(resultado.getLong("id")).keySet());
			for (String otro : new String[] { "PW-C1", "PW-C2" }) {
				// Cycles matching only by name stay untouched.
				assertEquals("Not Executed", zephyr.ultimoResultado(otro, "PW-T1").getString("status"));
			}
		} finally {
			zephyr.parar();
		}
	}
}
