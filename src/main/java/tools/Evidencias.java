package tools;

import java.io.File;
import java.util.Arrays;

/**
 * Evidencias de un CP que los gestores adjuntan a sus resultados y defectos.
 */
public class Evidencias {

	/**
	 * Capturas PNG de la carpeta de evidencias del CP, por orden de nombre
	 * @param rutaEvidencias carpeta de evidencias del CP en la planificacion actual
	 * @return ficheros PNG (vacio si la carpeta no existe)
	 */
	public static File[] listar(String rutaEvidencias) {
		File[] pngs = new File(rutaEvidencias).listFiles((dir, nombre) -> nombre.toLowerCase().endsWith(".png"));
		if (pngs == null) {
			return new File[0];
		}
		Arrays.sort(pngs);
		return pngs;
	}
}
