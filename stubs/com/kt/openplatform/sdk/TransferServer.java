// Stand-in for the KT Open API SDK (no Maven registry serves it): keeps the KT cloud account in a local folder.
package com.kt.openplatform.sdk;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the KT Open API SDK stand-in: the address a file token's redirect_url points at, a small
 * HTTP server on localhost. GET with a "DN" token sends the file, PUT with an "UP" token stores
 * the request body as the file; the token goes in the file_token query parameter.
 */
final class TransferServer implements Runnable {
	private final ServerSocket socket;
	private final Map<String, Object[]> grants = new ConcurrentHashMap<String, Object[]>();

	TransferServer() throws IOException {
		this.socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "KT cloud transfer server");
		thread.setDaemon(true);
		thread.start();
	}

	String url() {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/file";
	}

	/**
	 * A new file token that lets the file go up ("UP") or down ("DN").
	 */
	String grant(File file, String mode) {
		String token = UUID.randomUUID().toString();
		grants.put(token, new Object[] {file, mode});
		return token;
	}

	public void run() {
		while (true) {
			try {
				final Socket client = socket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}, "KT cloud transfer").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try {
			InputStream in = new BufferedInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			String[] request = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			String token = null;
			int query = request[1].indexOf('?');
			for (String pair : request[1].substring(query + 1).split("&")) {
				if (query >= 0 && pair.startsWith("file_token=")) {
					token = pair.substring("file_token=".length());
				}
			}
			Object[] grant = token == null ? null : grants.get(token);
			if (grant == null) {
				respond(out, "403 Forbidden", null);
			} else if (request[0].equals("GET") && grant[1].equals("DN")) {
				respond(out, "200 OK", (File) grant[0]);
			} else if (request[0].equals("PUT") && grant[1].equals("UP")) {
				OutputStream content = new FileOutputStream((File) grant[0]);
				try {
					if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
						for (long size = chunkSize(in); size > 0; size = chunkSize(in)) {
							copy(in, content, size);
							readLine(in);
						}
						while (readLine(in).length() > 0) {
							// trailer lines
						}
					} else {
						copy(in, content, headers.containsKey("content-length") ? Long.parseLong(headers.get("content-length")) : 0);
					}
				} finally {
					content.close();
				}
				respond(out, "200 OK", null);
			} else {
				respond(out, "405 Method Not Allowed", null);
			}
		} catch (IOException e) {
			// the client went away; nothing to answer
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static void respond(OutputStream out, String status, File body) throws IOException {
		long length = body == null ? 0 : body.length();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		if (body != null) {
			InputStream in = new FileInputStream(body);
			try {
				copy(in, out, length);
			} finally {
				in.close();
			}
		}
		out.flush();
	}

	private static long chunkSize(InputStream in) throws IOException {
		String line = readLine(in);
		int extension = line.indexOf(';');
		return Long.parseLong((extension < 0 ? line : line.substring(0, extension)).trim(), 16);
	}

	private static void copy(InputStream in, OutputStream out, long length) throws IOException {
		byte[] buffer = new byte[32768];
		while (length > 0) {
			int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
			if (read == -1) {
				throw new IOException("Body ended early");
			}
			out.write(buffer, 0, read);
			length -= read;
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b == -1) {
				throw new IOException("Connection closed");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("ISO-8859-1");
	}
}
