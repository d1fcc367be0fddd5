package com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Contexto de ejecucion de un CP: fichero rutaRaiz + ficheroContexto, escrito por el nodo
 * de Teckel antes de lanzar el script, con lineas CLAVE=VALOR:
 * IDPLANIFICACION, IDPAQUETE, IDCONFIGURACION y MODOEJECUCION ("N" normal, "G" generacion de datos).
 */
public class Contexto {

	private String rutaRaiz;
	private String ficheroContexto;

	private String idPlanificacion;
	private String idPaquete;
	private String idConfiguracion;
	private String modoEjecucion;

	public Contexto(String rutaRaiz, String ficheroContexto) {
		this.rutaRaiz = rutaRaiz;
		this.ficheroContexto = ficheroContexto;
	}

	public void readContextoEjecucion() throws Exception {

		String rutaFichero = rutaRaiz + ficheroContexto;
		File fichero = new File(rutaFichero);
		if (!fichero.exists()) {
			throw new Exception("ERROR: file not found " + rutaFichero);
		}

		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(fichero), "UTF8"));
		String linea;
		while ((linea = br.readLine()) != null) {
			String[] aux = linea.split("=", 2);
			if (aux.length > 1) {
				String valor = aux[1].trim();
				switch (aux[0].trim()) {
					case "IDPLANIFICACION"	: idPlanificacion = valor; break;
					case "IDPAQUETE"		: idPaquete = valor; break;
					case "IDCONFIGURACION"	: idConfiguracion = valor; break;
					case "MODOEJECUCION"	: modoEjecucion = valor; break;
				}
			}
		}
		br.close();
	}

	public String getIdPlanificacion() {
		return idPlanificacion;
	}

	public String getIdPaquete() {
		return idPaquete;
	}

	public String getIdConfiguracion() {
		return idConfiguracion;
	}

	public String getModoEjecucion() {
		return modoEjecucion;
	}
}
