/*
 * Stand-in for the web hosts that the code names, on 127.0.0.1 only (HTTP on port 80, HTTPS on 443):
 * <ul>
 * <li>the log-collecting servers: devices.example (the device log that "tell us" posts; answers 200)
 * and services.example (the weekly Meron and SPI logs; answers 201). Every request it receives is
 * kept and can be read with {@link #received()};</li>
 * <li>media.example, the Plus pages: /de/de/ and /de/en/, each a page with a media link.</li>
 * </ul>
 * The code's URLs stay as they are: stubs/hosts/hosts maps the names to 127.0.0.1 and is given to
 * the JVM as -Djdk.net.hosts.file; the certificate for the names (stubs/hosts/hosts.p12, made with
 * keytool -genkeypair -keyalg EC -ext SAN=dns:services.example,dns:devices.example,dns:media.example)
 * is trusted through -Djavax.net.ssl.trustStore=stubs/hosts/truststore.p12 (password changeit).
 */
package com.britevan.eyetv.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebHosts {

	public static final String STORE_PASSWORD = "changeit";
	private static final File KEY_STORE = new File("stubs/hosts/hosts.p12");

	/** One request as received. */
	public static class Request {
		public final String host;
		public final String method;
		public final String path;
		public final String query;

		Request(String host, String method, String path, String query) {
			this.host = host;
			this.method = method;
			this.path = path;
			this.query = query;
		}

		@Override
		public String toString() {
			return method + " " + host + path + (query != null ? "?" + query : "");
		}
	}

	private static final List<Request> sReceived = new ArrayList<Request>();
	private static HttpServer sHttp;
	private static HttpsServer sHttps;
	private static ExecutorService sExecutor;

	public static synchronized void start() throws Exception {
		if (sHttp != null) {
			return;
		}
		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore(), STORE_PASSWORD.toCharArray());
		ssl.init(kmf.getKeyManagers(), null, null);

		sExecutor = Executors.newCachedThreadPool();
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		};
		sHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		sHttp.createContext("/", handler);
		sHttp.setExecutor(sExecutor);
		sHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		sHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
		sHttps.createContext("/", handler);
		sHttps.setExecutor(sExecutor);
		sHttp.start();
		sHttps.start();
	}

	public static synchronized void stop() {
		if (sHttp == null) {
			return;
		}
		sHttp.stop(0);
		sHttps.stop(0);
		sExecutor.shutdownNow();
		sHttp = null;
		sHttps = null;
	}

	/** What the log-collecting hosts have received so far, oldest first. */
	public static List<Request> received() {
		synchronized (sReceived) {
			return new ArrayList<Request>(sReceived);
		}
	}

	public static void clearReceived() {
		synchronized (sReceived) {
			sReceived.clear();
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = (host == null) ? "" : host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		InputStream body = exchange.getRequestBody();
		while (body.read() >= 0) {
		}

		int status = 404;
		String text = "Not found";
		String type = "text/plain";
		if (host.equals("devices.example") && path.equals("/android/devices.php") && exchange.getRequestMethod().equals("POST")) {
			keep(host, exchange, path, query);
			status = 200;
			text = "OK";
		} else if (host.equals("services.example") && path.equals("/merons") && query != null) {
			keep(host, exchange, path, query);
			status = 201;
			text = "Created";
		} else if (host.equals("media.example") && (path.equals("/de/de/") || path.equals("/de/en/"))) {
			status = 200;
			type = "text/html; charset=utf-8";
			text = "<html><body><h3>Plus</h3><ul><li><a href=\"http://media.example" + path
					+ "clip.mp4\">Clip</a></li></ul></body></html>";
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void keep(String host, HttpExchange exchange, String path, String query) {
		synchronized (sReceived) {
			sReceived.add(new Request(host, exchange.getRequestMethod(), path, query));
		}
	}

	/** The host names' key and certificate (stubs/hosts/hosts.p12). */
	private static KeyStore keyStore() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(KEY_STORE);
		try {
			store.load(in, STORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}
}
