/*
 * Stand-in for the school servers, which can't be had: a small HTTP server on port 80 of the address that stubs/hosts
 * gives the host names (127.0.0.1). It works from the seed data in stubs/data and keeps what the app posts in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandIn {
	/** One request: its query and form fields, its body and its Range header (if any). */
	public static class Request {
		public String method, path, body, range;
		public Map<String, String> params = new HashMap<String, String>();
		/** Milliseconds between the 4 KB pieces of a byte answer (a slow line); 0 sends it at once. */
		public int pace;

		public JSONObject json() throws Exception {
			return new JSONObject(body);
		}
	}

	public interface Route {
		Object handle(Request request) throws Exception;
	}

	private static StandIn instance;
	public final JSONObject seed;
	private final Map<String, Route> routes = new HashMap<String, Route>();

	private StandIn() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir(), "seed.json").toPath()), StandardCharsets.UTF_8));
		Accounts.register(this);
		Functions.register(this);
		Discuss.register(this);
		Homework1.register(this);
		Homework2.register(this);
		Community.register(this);
		Helper.register(this);
		Courses.register(this);
		More.register(this);
		Players.register(this);
	}

	public static File dataDir() {
		return new File(System.getProperty("standin.data", "stubs/data"));
	}

	/** Starts the server once per JVM. */
	public static synchronized StandIn start() throws Exception {
		if (instance == null) {
			instance = new StandIn();
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("ufs.service.example"), 80), 50);
			server.createContext("/", StandIn::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		return instance;
	}

	/** Routes by host name and path, e.g. "ufs.service.example/v3/User/Login". */
	public void route(String hostPath, Route route) {
		routes.put(hostPath, route);
	}

	private static void serve(HttpExchange exchange) {
		try {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getPath();
			request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			request.range = exchange.getRequestHeaders().getFirst("Range");
			parseForm(exchange.getRequestURI().getRawQuery(), request.params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("form-urlencoded")) {
				parseForm(request.body, request.params);
			}
			String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			Route route = instance.routes.get(host + request.path);
			Object answer = route == null ? null : route.handle(request);
			byte[] bytes = answer instanceof byte[] ? (byte[]) answer
					: String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			// a file asked for from a byte on ("Range: bytes=N-", as a resumed download asks) gets the rest of it
			boolean part = answer instanceof byte[] && request.range != null && request.range.matches("bytes=\\d+-");
			int from = part ? Math.min(bytes.length, Integer.parseInt(request.range.replaceAll("\\D", ""))) : 0;
			if (part) {
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
			}
			// Any other Range form gets the whole answer with 200, as HTTP lets a server do; a
			// start at or past the end gets 206 with no body.
			exchange.sendResponseHeaders(route == null ? 404 : part ? 206 : 200, from == bytes.length ? -1 : bytes.length - from);
			OutputStream out = exchange.getResponseBody();
			for (int at = from; at < bytes.length; at += 4096) {
				out.write(bytes, at, Math.min(4096, bytes.length - at));
				out.flush();
				Thread.sleep(request.pace);
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static void parseForm(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The UFS reply shapes: HR 0 with Data, or HR 1 with ErrorMessage. */
	public static String ok(Object data) throws Exception {
		return new JSONObject().put("HR", 0).put("Data", data).toString();
	}

	public static String refuse(String message) throws Exception {
		return new JSONObject().put("HR", 1).put("ErrorMessage", message).toString();
	}

	public JSONArray seedArray(String name) throws Exception {
		return seed.getJSONArray(name);
	}
}
