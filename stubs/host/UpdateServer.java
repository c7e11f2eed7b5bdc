/*
 * Stand-in for the update server (api.update-server.example), which this machine cannot reach: a small HTTP server on
 * 127.0.0.1 at a port the system picks. It answers the update check, GET /checkupdates.spx?product=...&app_version=...,
 * from the latest version of each product it is given: 302 with a Location (the new release's page, which it also
 * serves) when the app's version is older, 404 for a product it does not know, 200 when the app is up to date, 400
 * when the query lacks either value. The start and the tests point the app at it through the update_server_host and
 * update_server_port settings that UpdateQueryBuilder reads.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer {
	private final HttpServer server;
	private final Map<String, String> latest = new ConcurrentHashMap<String, String>();

	public UpdateServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/checkupdates.spx", this::checkForUpdate);
		server.createContext("/releases/", this::releasePage);
		server.start();
	}

	public String getHost() {
		return server.getAddress().getAddress().getHostAddress();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Makes the given version the latest release of the product. */
	public void release(String product, String version) {
		latest.put(product, version);
	}

	private void checkForUpdate(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String product = query.get("product");
		String version = query.get("app_version");
		if (product == null || version == null) {
			answer(exchange, 400, null);
		} else if (!latest.containsKey(product)) {
			answer(exchange, 404, null);
		} else if (compare(version, latest.get(product)) < 0) {
			exchange.getResponseHeaders().set("Location",
					"http://" + getHost() + ":" + getPort() + "/releases/" + product + "/" + latest.get(product));
			answer(exchange, 302, null);
		} else {
			answer(exchange, 200, null);
		}
	}

	/** The page of a release: /releases/PRODUCT/VERSION. */
	private void releasePage(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		if (path.length == 4 && path[3].equals(latest.get(path[2])))
			answer(exchange, 200, "<html><body><h1>" + path[2] + " " + path[3] + "</h1></body></html>");
		else
			answer(exchange, 404, null);
	}

	private static void answer(HttpExchange exchange, int status, String page) throws IOException {
		byte[] body = page == null ? new byte[0] : page.getBytes("UTF-8");
		if (page != null)
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return values;
	}

	/** Compares dotted versions number by number ("1.10" is after "1.9"; a missing number counts as 0). */
	private static int compare(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}
}
