// Replacement for the BelteTec (TitansCloudFiles) file store server, which can't be had: a small HTTP server on 127.0.0.1.
package com.beltetec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the BelteTec file store that com.beltetec.sdk.android.TitansCloudFilesAPI calls: an HTTP server on
 * 127.0.0.1 (an ephemeral port) that keeps the account's folders and files in a local folder, under "files" there by
 * their complete paths. It answers the calls the client makes: login (any user with a password gets a token) and
 * device registration, folder get and create (under the form's complete_path), file get, create (PUT, status "upload"), its upload step (multipart
 * POST of "fullfile", after which the file is "ready"), download and delete. Paths arrive as the MD5 hash of the
 * complete path and are found by hashing the paths held. Errors are sent as the client parses them: an HTTP error
 * status with &lt;api&gt;&lt;error&gt;&lt;code/&gt;&lt;info/&gt;&lt;/error&gt;&lt;/api&gt;. Point the client at it
 * with the system property beltetec.api.url set to url().
 */
public class FileStoreServer implements HttpHandler {
	private final HttpServer server;
	private final File files;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Set<String> devices = ConcurrentHashMap.newKeySet();
	private final Set<String> uploading = ConcurrentHashMap.newKeySet();

	public FileStoreServer(File folder) throws IOException {
		files = new File(folder, "files");
		files.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			answer(exchange);
		} catch (RuntimeException e) {
			error(exchange, 500, 4, e.toString());
		} finally {
			exchange.close();
		}
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		byte[] body = read(exchange.getRequestBody());
		if (path[0].equals("login") && method.equals("POST")) {
			Map<String, String> form = form(body);
			if (isEmpty(form.get("username")) || isEmpty(form.get("password"))) {
				error(exchange, 401, 102, "Invalid user or password");
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			send(exchange, 200, "<login><token>" + token + "</token></login>");
			return;
		}
		if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-Token")))) {
			error(exchange, 401, 102, "Not signed in");
			return;
		}
		if (path[0].equals("device") && method.equals("POST")) {
			String device = form(body).get("device_id");
			if (isEmpty(device)) {
				error(exchange, 400, 5, "Missing device id");
			} else if (!devices.add(device)) {
				error(exchange, 409, 307, "Device already exists");
			} else {
				send(exchange, 200, "<device><device_id>" + device + "</device_id></device>");
			}
		} else if (path.length >= 4 && path[0].equals("fs") && path[2].equals("folder")) {
			folder(exchange, method, find(path[3]), body);
		} else if (path.length >= 6 && path[0].equals("fs") && path[2].equals("file") && path[3].equals("upload")
				&& method.equals("POST")) {
			File file = find(path[4]);
			if (file == null || !file.isFile()) {
				error(exchange, 404, 403, "File not found");
				return;
			}
			write(file, part(body, exchange.getRequestHeaders().getFirst("Content-Type"), "fullfile"));
			uploading.remove(file.getPath());
			send(exchange, 200, fileXml("file", file));
		} else if (path.length >= 4 && path[0].equals("fs") && path[2].equals("file")) {
			file(exchange, method, path, body);
		} else {
			error(exchange, 404, 3, "URL not found");
		}
	}

	private void folder(HttpExchange exchange, String method, File folder, byte[] body) throws IOException {
		if (method.equals("GET")) {
			if (folder == null || !folder.isDirectory()) {
				error(exchange, 404, 402, "Folder not found");
				return;
			}
			StringBuilder content = new StringBuilder();
			File[] children = folder.listFiles();
			Arrays.sort(children);
			for (File child : children)
				content.append(child.isDirectory() ? folderXml("object", child, "") : fileXml("object", child));
			send(exchange, 200, folderXml("folder", folder, "<content>" + content + "</content>"));
		} else if (method.equals("POST")) {
			// The new folder is the one the form's complete_path names; its parent must exist unless create_parents.
			Map<String, String> form = form(body);
			File created = local(form.get("complete_path"));
			if (created.exists()) {
				error(exchange, 409, 404, "Folder already exists");
			} else if (!created.getParentFile().isDirectory() && !"true".equals(form.get("create_parents"))) {
				error(exchange, 404, 402, "Folder not found");
			} else {
				created.mkdirs();
				send(exchange, 200, folderXml("folder", created, "<content/>"));
			}
		} else {
			error(exchange, 405, 3, "URL not found");
		}
	}

	private void file(HttpExchange exchange, String method, String[] path, byte[] body) throws IOException {
		File file = find(path[3]);
		if (method.equals("PUT")) {
			Map<String, String> form = form(body);
			file = local(form.get("complete_path"));
			if (file.isDirectory()) {
				error(exchange, 409, 404, "A folder has that name");
				return;
			}
			file.getParentFile().mkdirs();
			write(file, new byte[0]);
			uploading.add(file.getPath());
			send(exchange, 200, fileXml("file", file));
		} else if (file == null || !file.isFile()) {
			error(exchange, 404, 403, "File not found");
		} else if (method.equals("GET") && path.length > 4 && path[4].equals("download")) {
			exchange.sendResponseHeaders(200, file.length());
			InputStream in = new FileInputStream(file);
			try {
				in.transferTo(exchange.getResponseBody());
			} finally {
				in.close();
			}
		} else if (method.equals("GET")) {
			send(exchange, 200, fileXml("file", file));
		} else if (method.equals("DELETE") && file.delete()) {
			uploading.remove(file.getPath());
			send(exchange, 200, "<deleted>" + escape(completePath(file)) + "</deleted>");
		} else {
			error(exchange, 405, 3, "URL not found");
		}
	}

	/** The folder or file whose complete path hashes to the given MD5 hash, or null. */
	private File find(String hash) {
		return find(files, hash);
	}

	private File find(File folder, String hash) {
		File[] children = folder.listFiles();
		for (File child : children == null ? new File[0] : children) {
			if (md5(completePath(child)).equals(hash))
				return child;
			File found = child.isDirectory() ? find(child, hash) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private File local(String completePath) {
		if (isEmpty(completePath) || !completePath.startsWith("/") || completePath.contains(".."))
			throw new IllegalArgumentException("Bad complete path " + completePath);
		return new File(files, completePath.substring(1));
	}

	private String completePath(File node) {
		return node.getPath().substring(files.getPath().length()).replace(File.separatorChar, '/');
	}

	private String folderXml(String element, File folder, String content) {
		return "<" + element + "><type>folder</type>" + common(folder) + content + "</" + element + ">";
	}

	private String fileXml(String element, File file) {
		return "<" + element + "><type>file</type>" + common(file) + "<mimetype>application/octet-stream</mimetype><size>"
				+ file.length() + "</size><version>1</version><hash>" + md5(file) + "</hash><status>"
				+ (uploading.contains(file.getPath()) ? "upload" : "ready") + "</status></" + element + ">";
	}

	private String common(File node) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = format.format(new Date(node.lastModified()));
		return "<name>" + escape(node.getName()) + "</name><complete_path>" + escape(completePath(node))
				+ "</complete_path><date_created>" + date + "</date_created><date_updated>" + date + "</date_updated>";
	}

	private static void error(HttpExchange exchange, int status, int code, String info) throws IOException {
		send(exchange, status, "<error><code>" + code + "</code><info>" + escape(info) + "</info></error>");
	}

	private static void send(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><api>" + xml + "</api>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/** The content of the named part of a multipart/form-data body. */
	private static byte[] part(byte[] body, String contentType, String name) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, ("name=\"" + name + "\"").getBytes(StandardCharsets.ISO_8859_1), 0);
		if (at < 0)
			throw new IllegalArgumentException("No part " + name);
		int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at) + 4;
		return Arrays.copyOfRange(body, start, indexOf(body, delimiter, start));
	}

	private static int indexOf(byte[] data, byte[] wanted, int from) {
		for (int i = from; i <= data.length - wanted.length; i++) {
			int j = 0;
			while (j < wanted.length && data[i + j] == wanted[j])
				j++;
			if (j == wanted.length)
				return i;
		}
		return -1;
	}

	private static Map<String, String> form(byte[] body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static String md5(String text) {
		return hex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String md5(File file) {
		try {
			return hex(digest().digest(java.nio.file.Files.readAllBytes(file.toPath())));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
