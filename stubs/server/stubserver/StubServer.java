// Stand-in for the app's servers: one small HTTP and HTTPS server on the stub address (ports 80 and 443),
// answering each path the app calls from the data files in stubs/data, computed from the request's parameters.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Started once per test run by surefire (as a run listener), or by {@link #main} for a start run. */
public class StubServer extends RunListener {

	/** Answers one path from the request's parameters (query string and form body together). */
	public interface Route {
		String answer(Map<String, String> params) throws Exception;
	}

	static final Map<String, Route> ROUTES = new HashMap<>();
	static {
		ShopRoutes.register(ROUTES);
	}

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		String ip = System.getProperty("stub.ip", "127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StubServer::handle);
			server.start();
		}
		started = true;
	}

	@Override
	public void testRunStarted(Description description) throws Exception {
		start();
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/stub.jks"))) {
			store.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		// Robolectric later puts Conscrypt first among the JVM's providers, and the JDK's TLS server then fails
		// (every handshake reset) on Conscrypt's binary-curve EC parameters and X25519 keys: so its TLS classes
		// are settled now, and its key exchange uses the NIST curves only
		System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
		context.init(kmf.getKeyManagers(), null, null);
		context.createSSLEngine();
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> params = new HashMap<>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			Route route = ROUTES.get(exchange.getRequestURI().getPath());
			if (route == null) {
				status = 404;
				body = "not found";
			} else {
				body = route.answer(params);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The rows of stubs/data/&lt;name&gt;.json, a JSON array. */
	static JSONArray rows(String name) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data"), name + ".json")), StandardCharsets.UTF_8));
	}
}
