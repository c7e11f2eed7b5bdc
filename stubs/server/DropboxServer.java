// Replacement for the Dropbox API v1 servers (which can't be had here): a small HTTP server on 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Replacement for the Dropbox API v1 servers (API and content): answers what the dropbox-client library sends
 * (account info, metadata with contents, create folder, files_put, ranged file download, delete) from the folders
 * and files it keeps in memory while it runs. It listens on 127.0.0.1 on an ephemeral port; address() is the value
 * for the setting dropbox.server that the AndroidAuthSession stand-in reads. Requests come as plain HTTP.
 */
public class DropboxServer implements HttpHandler {
	private final HttpServer server;
	/** Path to contents; a folder's contents are null. */
	private final Map<String, byte[]> nodes = new TreeMap<String, byte[]>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Long> modified = new HashMap<String, Long>();
	/** The account's size in bytes. */
	public volatile long quota = 2L << 30;

	public DropboxServer() throws IOException {
		nodes.put("/", null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/1/", this);
		server.start();
	}

	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = read(exchange.getRequestBody());
		Map<String, String> form = form(new String(body, "UTF-8"));
		try {
			if (path.equals("/1/account/info")) {
				JSONObject quotaInfo = new JSONObject();
				long used = 0;
				for (byte[] data : nodes.values()) {
					used += data == null ? 0 : data.length;
				}
				quotaInfo.put("quota", this.quota);
				quotaInfo.put("normal", used);
				quotaInfo.put("shared", 0L);
				JSONObject account = new JSONObject();
				account.put("uid", 1L);
				account.put("display_name", System.getProperty("user.name", "user"));
				account.put("country", "");
				account.put("referral_link", "");
				account.put("quota_info", quotaInfo);
				send(exchange, 200, account, null);
			} else if (path.startsWith("/1/metadata/dropbox") && nodes.containsKey(clean(path.substring(19)))) {
				String folder = clean(path.substring(19));
				JSONObject entry = entry(folder);
				if (nodes.get(folder) == null && !"false".equals(query(exchange).get("list"))) {
					JSONArray contents = new JSONArray();
					for (String child : nodes.keySet()) {
						if (!child.equals(folder) && parent(child).equalsIgnoreCase(folder)) {
							contents.add(entry(child));
						}
					}
					entry.put("contents", contents);
				}
				send(exchange, 200, entry, null);
			} else if (path.equals("/1/fileops/create_folder") && !nodes.containsKey(clean(form.get("path")))
					&& nodes.containsKey(parent(clean(form.get("path"))))) {
				send(exchange, 200, keep(clean(form.get("path")), null), null);
			} else if (path.startsWith("/1/files_put/dropbox/") && nodes.containsKey(parent(clean(path.substring(20))))) {
				// The overwrite and parent_rev parameters are never read, so a put always replaces
				// a file already at the path, whereas Dropbox with overwrite=false stores the
				// upload under a new name.
				send(exchange, 200, keep(clean(path.substring(20)), body), null);
			} else if (path.startsWith("/1/files/dropbox/") && nodes.get(clean(path.substring(16))) != null) {
				download(exchange, clean(path.substring(16)));
			} else if (path.equals("/1/fileops/delete") && nodes.containsKey(clean(form.get("path")))) {
				String gone = clean(form.get("path"));
				JSONObject entry = entry(gone);
				entry.put("is_deleted", true);
				for (String node : nodes.keySet().toArray(new String[0])) {
					if (node.equalsIgnoreCase(gone) || node.toLowerCase(Locale.US).startsWith(gone.toLowerCase(Locale.US) + "/")) {
						nodes.remove(node);
					}
				}
				send(exchange, 200, entry, null);
			} else {
				// Every request the branches above do not take lands here, so create_folder on a
				// path that already exists gets 404, whereas Dropbox answers 403.
				JSONObject error = new JSONObject();
				error.put("error", "Not found: " + path);
				send(exchange, 404, error, null);
			}
		} catch (RuntimeException e) {
			JSONObject error = new JSONObject();
			error.put("error", String.valueOf(e));
			send(exchange, 500, error, null);
		}
	}

	/** Serves "Range: bytes=FIRST-LAST" (LAST may be left out) of a file, with its metadata in X-Dropbox-Metadata. */
	private void download(HttpExchange exchange, String file) throws IOException {
		byte[] data = nodes.get(file);
		String range = exchange.getRequestHeaders().getFirst("Range");
		int first = 0;
		int last = data.length - 1;
		if (range != null) {
			String[] bounds = range.substring(range.indexOf('=') + 1).split("-", -1);
			first = Integer.parseInt(bounds[0]);
			last = bounds[1].length() == 0 ? last : Math.min(Integer.parseInt(bounds[1]), last);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
		}
		exchange.getResponseHeaders().set("X-Dropbox-Metadata", entry(file).toJSONString());
		send(exchange, range == null ? 200 : 206, null, Arrays.copyOfRange(data, first, Math.max(first, last + 1)));
	}

	private JSONObject keep(String path, byte[] data) {
		nodes.put(path, data);
		modified.put(path.toLowerCase(Locale.US), System.currentTimeMillis());
		return entry(path);
	}

	private JSONObject entry(String path) {
		byte[] data = nodes.get(path);
		Long time = modified.get(path.toLowerCase(Locale.US));
		SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		JSONObject entry = new JSONObject();
		entry.put("path", path);
		entry.put("is_dir", data == null);
		entry.put("bytes", (long) (data == null ? 0 : data.length));
		entry.put("size", (data == null ? 0 : data.length) + " bytes");
		entry.put("modified", rfc1123.format(new Date(time == null ? 0 : time)));
		entry.put("rev", Long.toHexString(time == null ? 0 : time));
		entry.put("root", "dropbox");
		entry.put("icon", data == null ? "folder" : "page_white");
		entry.put("thumb_exists", false);
		entry.put("is_deleted", false);
		return entry;
	}

	/** "/A/b/" and "A/b" are "/A/b"; the top is "/". */
	private static String clean(String path) {
		String clean = ("/" + (path == null ? "" : path)).replaceAll("/+", "/");
		return clean.length() > 1 && clean.endsWith("/") ? clean.substring(0, clean.length() - 1) : clean;
	}

	private static String parent(String path) {
		int slash = path.lastIndexOf('/');
		return slash <= 0 ? "/" : path.substring(0, slash);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		String raw = exchange.getRequestURI().getRawQuery();
		return form(raw == null ? "" : raw);
	}

	private static Map<String, String> form(String raw) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, JSONObject json, byte[] data) throws IOException {
		byte[] body = json != null ? json.toJSONString().getBytes("UTF-8") : data;
		exchange.getResponseHeaders().set("Content-Type", json != null ? "text/javascript" : "application/octet-stream");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
