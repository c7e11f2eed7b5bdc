// Replacement for the Google Drive v2 server (which can't be had here): a small HTTP server on 127.0.0.1.
package server;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Replacement for the Google Drive v2 server: answers the calls the Drive client makes (files.list with a query
 * on title, mimeType and parent, files.insert of metadata, resumable media upload, files.get, download of a file's
 * downloadUrl with a byte range, files.delete) from the files it keeps in memory while it runs. It listens on
 * 127.0.0.1 on an ephemeral port; rootUrl() is the value for the Drive client's root URL setting.
 */
public class DriveServer implements HttpHandler {
	private static final JsonFactory JSON = new GsonFactory();

	private final HttpServer server;
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private final Map<String, byte[]> contents = new HashMap<String, byte[]>();
	private final Map<String, File> uploads = new HashMap<String, File>();
	private final Map<String, ByteArrayOutputStream> received = new HashMap<String, ByteArrayOutputStream>();
	private int nextId;

	public DriveServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String rootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body = body(exchange);
		try {
			if ("/drive/v2/files".equals(path) && "GET".equals(method)) {
				// Every matching file comes back in one FileList, with no nextPageToken, and
				// maxResults and pageToken are never read, whereas Drive splits a long result into
				// pages.
				FileList list = new FileList().setItems(find(query.get("q")));
				send(exchange, 200, JSON.toByteArray(list));
			} else if ("/drive/v2/files".equals(path) && "POST".equals(method)) {
				send(exchange, 200, JSON.toByteArray(keep(JSON.fromInputStream(new ByteArrayInputStream(body), File.class), new byte[0])));
			} else if ("/upload/drive/v2/files".equals(path) && "POST".equals(method)) {
				String id = String.valueOf(++nextId);
				uploads.put(id, JSON.fromInputStream(new ByteArrayInputStream(body), File.class));
				received.put(id, new ByteArrayOutputStream());
				exchange.getResponseHeaders().set("Location", rootUrl() + "upload/drive/v2/files?uploadType=resumable&upload_id=" + id);
				send(exchange, 200, new byte[0]);
			} else if ("/upload/drive/v2/files".equals(path) && "PUT".equals(method) && uploads.containsKey(query.get("upload_id"))) {
				upload(exchange, query.get("upload_id"), body);
			} else if (path.startsWith("/drive/v2/files/") && files.containsKey(path.substring(16))) {
				String id = path.substring(16);
				if ("DELETE".equals(method)) {
					files.remove(id);
					contents.remove(id);
					send(exchange, 204, null);
				} else {
					send(exchange, 200, JSON.toByteArray(files.get(id)));
				}
			} else if (path.startsWith("/download/") && contents.containsKey(path.substring(10))) {
				download(exchange, contents.get(path.substring(10)));
			} else {
				send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}".getBytes("UTF-8"));
			}
		} catch (RuntimeException e) {
			send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** A chunk "Content-Range: bytes FIRST-LAST/TOTAL"; the file is kept once all TOTAL bytes are in. */
	private void upload(HttpExchange exchange, String id, byte[] body) throws IOException {
		ByteArrayOutputStream data = received.get(id);
		// Each chunk is appended in arrival order and the FIRST offset of its Content-Range is
		// never read, whereas Drive places each chunk at the offset it states.
		data.write(body);
		String range = exchange.getRequestHeaders().getFirst("Content-Range");
		long total = Long.parseLong(range.substring(range.indexOf('/') + 1));
		if (data.size() < total) {
			exchange.getResponseHeaders().set("Range", "bytes=0-" + (data.size() - 1));
			send(exchange, 308, null);
			return;
		}
		received.remove(id);
		send(exchange, 200, JSON.toByteArray(keep(uploads.remove(id), data.toByteArray())));
	}

	private void download(HttpExchange exchange, byte[] data) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null) {
			send(exchange, 200, data);
			return;
		}
		String[] bounds = range.substring(range.indexOf('=') + 1).split("-", -1);
		int first = Integer.parseInt(bounds[0]);
		int last = bounds[1].length() == 0 ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
		exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
		send(exchange, 206, Arrays.copyOfRange(data, first, last + 1));
	}

	private File keep(File file, byte[] data) {
		String id = "f" + (++nextId);
		file.setId(id);
		file.setFileSize((long) data.length);
		file.setModifiedDate(new DateTime(System.currentTimeMillis()));
		file.setDownloadUrl(rootUrl() + "download/" + id);
		files.put(id, file);
		contents.put(id, data);
		return file;
	}

	/** The files that meet each condition of a query: "title = 'T'", "mimeType = 'M'", "'ID' in parents". */
	private List<File> find(String q) {
		List<File> found = new ArrayList<File>();
		for (File file : files.values()) {
			boolean match = true;
			// Only the three condition forms below are checked; any other condition, such as
			// "trashed = false", is skipped and so matches every file here, whereas Drive applies
			// it.
			for (String condition : q == null ? new String[0] : q.split(" and ")) {
				String value = unquote(condition.substring(condition.indexOf('\'')));
				if (condition.startsWith("title = ")) {
					match &= value.equals(file.getTitle());
				} else if (condition.startsWith("mimeType = ")) {
					match &= value.equals(file.getMimeType());
				} else if (condition.endsWith(" in parents")) {
					boolean in = false;
					for (ParentReference parent : file.getParents() == null ? new ArrayList<ParentReference>() : file.getParents()) {
						in |= value.equals(parent.getId());
					}
					match &= in;
				}
			}
			if (match) {
				found.add(file);
			}
		}
		return found;
	}

	private static String unquote(String quoted) {
		StringBuilder value = new StringBuilder();
		for (int i = 1; i < quoted.length() && quoted.charAt(i) != '\''; i++) {
			value.append(quoted.charAt(i) == '\\' ? quoted.charAt(++i) : quoted.charAt(i));
		}
		return value.toString();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
