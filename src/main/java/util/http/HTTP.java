package util.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Cliente HTTP comun: peticiones GET a Teckel y las peticiones que comparten los gestores
 * (cuerpo JSON con cabecera de autorizacion, subida de ficheros). Cada instancia guarda
 * las cookies de sesion que le devuelve el servidor.
 * Las cabeceras se pasan por parejas: nombre, valor, nombre, valor...
 */
public class HTTP {

	private final HttpClient cliente = HttpClient.newBuilder()
			.cookieHandler(new CookieManager())
			.connectTimeout(Duration.ofSeconds(30))
			.build();

	/**
	 * GET de la url indicada
	 * @return cuerpo de la respuesta
	 */
	public String get(String url, String... cabeceras) throws Exception {
		return enviar("GET", url, (byte[]) null, cabeceras);
	}

	/**
	 * Peticion con cuerpo de texto (JSON, XML...): POST, PUT, PATCH...
	 * @return cuerpo de la respuesta
	 */
	public String enviar(String metodo, String url, String cuerpo, String... cabeceras) throws Exception {
		return enviar(metodo, url, cuerpo == null ? null : cuerpo.getBytes(StandardCharsets.UTF_8), cabeceras);
	}

	/**
	 * Peticion con cuerpo binario
	 * @return cuerpo de la respuesta
	 */
	public String enviar(String metodo, String url, byte[] cuerpo, String... cabeceras) throws Exception {

		HttpRequest.Builder peticion = HttpRequest.newBuilder(uri(url))
				.timeout(Duration.ofSeconds(60))
				.method(metodo, cuerpo == null ? HttpRequest.BodyPublishers.noBody()
						: HttpRequest.BodyPublishers.ofByteArray(cuerpo));
		for (int i = 0; i + 1 < cabeceras.length; i += 2) {
			if (cabeceras[i + 1] != null) {
				peticion.header(cabeceras[i], cabeceras[i + 1]);
			}
		}
		HttpResponse<String> respuesta = cliente.send(peticion.build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		if (respuesta.statusCode() >= 400) {
			throw new Exception("ERROR HTTP " + respuesta.statusCode() + " en " + metodo + " " + url + ": " + respuesta.body());
		}
		return respuesta.body();
	}

	/**
	 * Sube un fichero por POST multipart en el campo indicado
	 * @return cuerpo de la respuesta
	 */
	public String subirFichero(String url, String campo, File fichero, String... cabeceras) throws Exception {

		HttpEntity entidad = MultipartEntityBuilder.create().addBinaryBody(campo, fichero).build();
		ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
		entidad.writeTo(cuerpo);

		String[] todas = new String[cabeceras.length + 2];
		System.arraycopy(cabeceras, 0, todas, 0, cabeceras.length);
		todas[cabeceras.length] = "Content-Type";
		todas[cabeceras.length + 1] = entidad.getContentType().getValue();
		return enviar("POST", url, cuerpo.toByteArray(), todas);
	}

	/**
	 * Valor de la cabecera Authorization para autenticacion basica
	 */
	public static String autorizacionBasica(String usuario, String password) {
		return "Basic " + Base64.getEncoder().encodeToString(
				(usuario + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	// Las urls se componen concatenando valores sin codificar (espacios, rutas...):
	// se escapan los caracteres que no admite una URI (tambien un % que no sea de un codigo %XX),
	// dejando intactos los ya codificados
	private static URI uri(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.replaceAll("%(?![0-9A-Fa-f]{2})", "%25").getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}[]".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return URI.create(sb.toString());
	}
}
