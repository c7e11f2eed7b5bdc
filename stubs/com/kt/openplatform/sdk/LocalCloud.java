// Stand-in for the KT Open API SDK (no Maven registry serves it): keeps the KT cloud account in a local folder.
package com.kt.openplatform.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Part of the KT Open API SDK stand-in: the KT cloud account, kept in a local folder, the system
 * property "ktcloud.storage.dir" (else "ktcloud" under java.io.tmpdir). Its folders and files live
 * under "files" there, with the web folder always at the top; the ids given to them, the files'
 * media types and the issued tokens are kept in "ktcloud.properties" beside it. File contents go
 * up and down through TransferServer, as with KT's file tokens.
 */
final class LocalCloud {
	static final String DIR_PROPERTY = "ktcloud.storage.dir";
	static final String WEB_FOLDER = "\uc6f9 \ud3f4\ub354";

	private static final String API = "1.0.UCLOUD.BASIC.";
	private static final LocalCloud INSTANCE = new LocalCloud();

	private TransferServer server;

	static LocalCloud get() {
		return INSTANCE;
	}

	/**
	 * Accepts the user: a new access token and token secret.
	 */
	synchronized HashMap<String, String> signIn() {
		HashMap<String, String> token = new HashMap<String, String>();
		// Unlike the KT service's OAuth sign-in, no credentials or sign-in page are involved: the
		// pair is two random UUIDs, and a token is valid only while it is recorded in
		// ktcloud.properties.
		token.put("access_token", UUID.randomUUID().toString());
		token.put("token_secret", UUID.randomUUID().toString());
		Properties state = load();
		state.setProperty("token." + token.get("access_token"), token.get("token_secret"));
		save(state);
		return token;
	}

	synchronized boolean isToken(String accessToken, String tokenSecret) {
		return tokenSecret != null && tokenSecret.equals(load().getProperty("token." + accessToken));
	}

	synchronized void revoke(String accessToken) {
		Properties state = load();
		state.remove("token." + accessToken);
		save(state);
	}

	/**
	 * Does one API call; result_code is 200 (201 for a creation, 204 for a deletion) or the error.
	 */
	synchronized HashMap<String, Object> call(String apiId, Map<String, ?> parameters) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		Properties state = load();
		File files = files();
		new File(files, WEB_FOLDER).mkdir();
		File folder = node(state, (String) parameters.get("folder_id"));
		File file = node(state, (String) parameters.get("file_id"));
		String code = "200";
		if ((API + "GETUSERINFO").equals(apiId)) {
			long used = sizeOf(files);
			// Unlike the KT service, which reports the signed-in account, the user id and name
			// here both come from the JVM's user.name property, or "user" when it is unset.
			result.put("userId", System.getProperty("user.name", "user"));
			result.put("userName", System.getProperty("user.name", "user"));
			// The quota is not an account limit set by the service: it is the bytes already under
			// the files folder plus the free space the disk reports, so it moves as the disk
			// fills.
			result.put("quota", used + files.getUsableSpace());
			result.put("usespace", used);
			result.put("Folders", folders(state, files));
		} else if ((API + "GETCONTENTS").equals(apiId) && folder != null && folder.isDirectory()) {
			result.put("Folders", folders(state, folder));
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (File child : sorted(folder)) {
				if (child.isFile()) {
					list.add(fileFields(state, child));
				}
			}
			result.put("Files", list);
		} else if ((API + "GETFILEINFO").equals(apiId) && file != null && file.isFile()) {
			result.putAll(fileFields(state, file));
		} else if ((API + "DELETEFILE").equals(apiId) && file != null && file.isFile() && file.delete()) {
			state.remove("node." + parameters.get("file_id"));
			state.remove("type." + parameters.get("file_id"));
			code = "204";
		} else if ((API + "CREATEFILE").equals(apiId) && folder != null && folder.isDirectory()) {
			File created = new File(folder, (String) parameters.get("file_name"));
			try {
				new FileOutputStream(created).close();
			} catch (IOException e) {
				return error(result, "500", e.toString());
			}
			String id = idOf(state, created);
			state.setProperty("type." + id, String.valueOf(parameters.get("mediaType")));
			result.putAll(fileFields(state, created));
			code = "201";
		} else if ((API + "CREATEFILETOKEN").equals(apiId) && file != null && file.isFile()) {
			String mode = String.valueOf(parameters.get("transfer_mode"));
			try {
				if (server == null) {
					server = new TransferServer();
				}
			} catch (IOException e) {
				return error(result, "500", e.toString());
			}
			result.put("file_token", server.grant(file, mode));
			result.put("transfer_mode", mode);
			result.put("redirect_url", server.url());
		} else if ((API + "CREATEFOLDER").equals(apiId) && folder != null && folder.isDirectory()) {
			File created = new File(folder, (String) parameters.get("folder_name"));
			if (!created.mkdir()) {
				return error(result, "409", "Folder exists or cannot be made");
			}
			result.put("folder_id", idOf(state, created));
			result.put("folder_name", created.getName());
			code = "201";
		} else {
			return error(result, "404", "No such API, folder or file");
		}
		save(state);
		result.put("result_code", code);
		result.put("result_msg", "OK");
		return result;
	}

	private static HashMap<String, Object> error(HashMap<String, Object> result, String code, String message) {
		result.clear();
		result.put("result_code", code);
		result.put("result_msg", message);
		return result;
	}

	private ArrayList<HashMap<String, Object>> folders(Properties state, File parent) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (File child : sorted(parent)) {
			if (child.isDirectory()) {
				HashMap<String, Object> fields = new HashMap<String, Object>();
				fields.put("folder_id", idOf(state, child));
				fields.put("folder_name", child.getName());
				list.add(fields);
			}
		}
		return list;
	}

	private HashMap<String, Object> fileFields(Properties state, File file) {
		String id = idOf(state, file);
		SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("file_id", id);
		fields.put("file_name", file.getName());
		fields.put("file_size", file.length());
		fields.put("content_type", state.getProperty("type." + id));
		fields.put("modified_date", rfc3339.format(new Date(file.lastModified())));
		fields.put("parent_folder_id", idOf(state, file.getParentFile()));
		return fields;
	}

	/**
	 * The folder or file with this id (the top folder is "0"), or null when there is none.
	 */
	private File node(Properties state, String id) {
		if ("0".equals(id)) {
			return files();
		}
		String path = id == null ? null : state.getProperty("node." + id);
		File node = path == null ? null : new File(files(), path);
		return node != null && node.exists() ? node : null;
	}

	/**
	 * The id of a folder or file under the files folder; one seen for the first time gets the next
	 * free id.
	 */
	private String idOf(Properties state, File node) {
		String root = files().getPath();
		if (node.getPath().equals(root)) {
			return "0";
		}
		String path = node.getPath().substring(root.length() + 1).replace(File.separatorChar, '/');
		for (String key : state.stringPropertyNames()) {
			if (key.startsWith("node.") && state.getProperty(key).equals(path)) {
				return key.substring("node.".length());
			}
		}
		String id = state.getProperty("next.id", "1");
		state.setProperty("next.id", String.valueOf(Long.parseLong(id) + 1));
		state.setProperty("node." + id, path);
		return id;
	}

	private static File[] sorted(File folder) {
		File[] children = folder.listFiles();
		java.util.Arrays.sort(children);
		return children;
	}

	private static long sizeOf(File node) {
		long size = node.isFile() ? node.length() : 0;
		File[] children = node.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			size += sizeOf(children[i]);
		}
		return size;
	}

	private static File root() {
		return new File(System.getProperty(DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "ktcloud").getPath()));
	}

	private static File files() {
		File files = new File(root(), "files");
		files.mkdirs();
		return files;
	}

	private static Properties load() {
		Properties state = new Properties();
		File file = new File(root(), "ktcloud.properties");
		try {
			if (file.exists()) {
				InputStream in = new FileInputStream(file);
				try {
					state.load(in);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
		return state;
	}

	private static void save(Properties state) {
		File file = new File(root(), "ktcloud.properties");
		try {
			root().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				state.store(out, "KT cloud stand-in account");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}
}
