package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Base comun de las replicas de servidores de stubs/: un servidor HTTP en 127.0.0.1
 * (puerto elegido por el sistema si se pide 0) con utilidades para leer la peticion
 * (parametros, cuerpo, autenticacion basica, partes multipart) y responder.
 * No sustituye a ningun producto por si sola.
 */
public abstract class ServidorStub {

	protected final HttpServer servidor;

	protected ServidorStub(int puerto) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", intercambio -> {
			try {
				atender(intercambio);
			} catch (Exception e) {
				responder(intercambio, 500, e.toString());
			} finally {
				intercambio.close();
			}
		});
		servidor.start();
	}

	/** Atiende una peticion: la subclase responde con responder(...) */
	protected abstract void atender(HttpExchange intercambio) throws Exception;

	public int getPuerto() {
		return servidor.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPuerto();
	}

	public void parar() {
		servidor.stop(0);
	}

	/** Parametros de la query, decodificados como lo hace un servidor (application/x-www-form-urlencoded) */
	protected static Map<String, String> parametros(HttpExchange intercambio) {
		Map<String, String> parametros = new LinkedHashMap<>();
		String query = intercambio.getRequestURI().getRawQuery();
		if (query != null) {
			for (String par : query.split("&")) {
				String[] kv = par.split("=", 2);
				parametros.put(decodificar(kv[0]), kv.length > 1 ? decodificar(kv[1]) : "");
			}
		}
		return parametros;
	}

	protected static String decodificar(String valor) {
		try {
			return URLDecoder.decode(valor, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return valor; // secuencia % incompleta: se deja tal cual
		}
	}

	protected static byte[] cuerpo(HttpExchange intercambio) throws IOException {
		try (InputStream in = intercambio.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	protected static String cuerpoTexto(HttpExchange intercambio) throws IOException {
		return new String(cuerpo(intercambio), StandardCharsets.UTF_8);
	}

	/** Usuario y password de la cabecera Authorization: Basic, o null */
	protected static String[] credencialesBasicas(HttpExchange intercambio) {
		String cabecera = intercambio.getRequestHeaders().getFirst("Authorization");
		// Only the exact prefix "Basic " is accepted, although HTTP treats the scheme name as
		// case-insensitive, so a header starting "basic " gives null here.
		if (cabecera == null || !cabecera.startsWith("Basic ")) {
			return null;
		}
		String texto = new String(Base64.getDecoder().decode(cabecera.substring(6).trim()), StandardCharsets.UTF_8);
		return texto.split(":", 2);
	}

	/** Una parte de un cuerpo multipart/form-data */
	public static class Parte {
		public String nombre;
		public String fichero;
		public byte[] datos;
	}

	protected static List<Parte> partesMultipart(HttpExchange intercambio) throws IOException {
		String tipo = intercambio.getRequestHeaders().getFirst("Content-Type");
		List<Parte> partes = new ArrayList<>();
		if (tipo == null || !tipo.contains("boundary=")) {
			return partes;
		}
		String limite = tipo.substring(tipo.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] datos = cuerpo(intercambio);
		// ISO-8859-1 conserva cada byte como un caracter
		String texto = new String(datos, StandardCharsets.ISO_8859_1);
		String[] trozos = texto.split("--" + java.util.regex.Pattern.quote(limite));
		for (String trozo : trozos) {
			int finCabeceras = trozo.indexOf("\r\n\r\n");
			if (finCabeceras < 0) {
				continue;
			}
			String cabeceras = trozo.substring(0, finCabeceras);
			String contenido = trozo.substring(finCabeceras + 4);
			if (contenido.endsWith("\r\n")) {
				contenido = contenido.substring(0, contenido.length() - 2);
			}
			Parte parte = new Parte();
			parte.nombre = atributo(cabeceras, "name");
			parte.fichero = atributo(cabeceras, "filename");
			parte.datos = contenido.getBytes(StandardCharsets.ISO_8859_1);
			partes.add(parte);
		}
		return partes;
	}

	private static String atributo(String cabeceras, String nombre) {
		// Only quoted values are read; an unquoted name or filename parameter, which multipart
		// headers also allow, gives null here.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + nombre + "=\"([^\"]*)\"").matcher(cabeceras);
		return m.find() ? m.group(1) : null;
	}

	protected static void responder(HttpExchange intercambio, int estado, String cuerpo) throws IOException {
		responder(intercambio, estado, cuerpo, "text/plain; charset=UTF-8");
	}

	protected static void responderJson(HttpExchange intercambio, int estado, Object json) throws IOException {
		responder(intercambio, estado, String.valueOf(json), "application/json; charset=UTF-8");
	}

	protected static void responder(HttpExchange intercambio, int estado, String cuerpo, String tipo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", tipo);
		intercambio.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = intercambio.getResponseBody()) {
				out.write(bytes);
			}
		}
	}
}
