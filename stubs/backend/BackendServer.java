/*
 * Stand-in for the ztalk app's backend server (NOT the real one), on loopback only: the /0.5/ API,
 * an OSS-like photo store (PUT /oss/<bucket>/<key>, GET /mm/<key>[@variant]) and an SMS inbox
 * (GET /inbox?phone=). All data is kept in memory.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
		Thread t = new Thread(task, "ztalk-backend");
		t.setDaemon(true);
		return t;
	});
	private final Api api;
	/** The photo store: object key ("uid/ctimeMs/i.jpg") to bytes. */
	private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		api = new Api(url());
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port). */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "http://127.0.0.1:PORT" */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The latest login code sent to phone, or null when none was sent. */
	public String lastSms(String phone) {
		return api.lastSms(phone);
	}

	/** The feedback received so far, one line each: "uid: msg" plus email and phone when given. */
	public List<String> feedback() {
		return api.feedback();
	}

	/** Listens on the port of system property ztalk.server (default http://127.0.0.1:8765). */
	public static void main(String[] args) {
		URI server = URI.create(System.getProperty("ztalk.server", "http://127.0.0.1:8765"));
		BackendServer backend = start(server.getPort() < 0 ? 80 : server.getPort());
		System.out.println("ztalk stand-in backend listening on " + backend.url());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath(), method = ex.getRequestMethod();
			byte[] in = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/0.5/")) {
				String body = method.equals("POST") ? new String(in, StandardCharsets.UTF_8) : null;
				String reply = api.call(uri.getRawPath(), query(uri.getRawQuery()), body);
				send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8", utf8(reply));
			} else if (method.equals("PUT") && path.startsWith("/oss/")) {
				send(ex, upload(ex.getRequestHeaders(), path.substring("/oss/".length()), in), null, null);
			} else if (method.equals("GET") && path.startsWith("/mm/")) {
				byte[] image = objects.get(path.substring("/mm/".length()).split("@", 2)[0]);
				send(ex, image == null ? 404 : 200, "image/jpeg", image);
			} else if (method.equals("GET") && path.equals("/inbox")) {
				String code = lastSms(query(uri.getRawQuery()).get("phone"));
				send(ex, code == null ? 404 : 200, "text/plain; charset=utf-8", utf8(code));
			} else {
				send(ex, 404, null, null);
			}
		} finally {
			ex.close();
		}
	}

	/** Stores an upload if its Authorization is the OSS V1 signature of PUT, MD5, type, date, resource. */
	private int upload(Headers h, String resource, byte[] data) {
		int slash = resource.indexOf('/');
		if (slash < 0 || !resource.substring(0, slash).equals(Api.BUCKET) || slash == resource.length() - 1) {
			return 404;
		}
		String toSign = "PUT\n" + Objects.toString(h.getFirst("Content-MD5"), "") + "\n"
				+ Objects.toString(h.getFirst("Content-Type"), "") + "\n" + Objects.toString(h.getFirst("Date"), "")
				+ "\n/" + resource;
		if (!api.ossAuthorization(toSign).equals(h.getFirst("Authorization"))) {
			return 403;
		}
		objects.put(resource.substring(slash + 1), data);
		return 200;
	}

	/** The raw query's parameters in order, not decoded (the app does not encode them). */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		return q;
	}

	private static byte[] utf8(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (body != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
	}
}
