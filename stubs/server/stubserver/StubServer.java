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
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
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
		TrackingRoutes.register(ROUTES);
		LocalInfoRoutes.register(ROUTES);
		AirportRoutes.register(ROUTES);
		DirectoryRoutes.register(ROUTES);
		AirportLookupRoutes.register(ROUTES);
		MyTripsRoutes.register(ROUTES);
		// More's tutorial: a short plain page
		ROUTES.put("vendor.example/misc/airport_android.html", params -> "<html><body><h1>Tutorial</h1><p>Choose your airport, add your trips and open the tabs below.</p></body></html>");
	}

	/** The prefix of an answer that is binary data, Base64-encoded. */
	static final String BINARY = "base64:";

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
		// Robolectric later puts its own security provider first, after which the JDK's TLS classes
		// can no longer initialize (the server then drops every HTTPS connection): one request now
		// initializes them while the JDK's providers are in use.
		try {
			HttpsURLConnection warmup = (HttpsURLConnection) new URL("https://" + ip + "/").openConnection();
			warmup.setHostnameVerifier((host, session) -> true);
			warmup.getResponseCode();
		} catch (IOException e) {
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
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> params = new HashMap<>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			// a route may be registered for one host ("www.host.example/path") or for the path on any host
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Route route = ROUTES.get(host + path);
			if (route == null)
				route = ROUTES.get(path);
			// a path that carries its parameters (/ajax/x/from/A/to/B/...): the route registered for its
			// leading part ending in "/" (for its host or any host), with the rest of the path in the parameter "path"
			for (int cut = path.lastIndexOf('/', path.length() - 2); route == null && cut > 0; cut = path.lastIndexOf('/', cut - 1)) {
				route = ROUTES.get(host + path.substring(0, cut + 1));
				if (route == null)
					route = ROUTES.get(path.substring(0, cut + 1));
				if (route != null)
					params.put("path", path.substring(cut + 1));
			}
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
		String type = "text/html; charset=utf-8";
		// an answer "base64:<data>" is binary (e.g. an image), sent as those bytes
		if (body.startsWith(BINARY)) {
			bytes = Base64.getDecoder().decode(body.substring(BINARY.length()));
			type = "application/octet-stream";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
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

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
