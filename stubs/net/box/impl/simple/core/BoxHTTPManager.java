// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.impl.simple.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.box.objects.BoxAbstractFile;
import net.box.objects.BoxFile;
import net.box.objects.BoxFolder;
import net.box.objects.BoxTag;

/**
 * Stand-in for the Box.net v1 Java SDK's HTTP manager. There is no network: the account is kept in
 * a local folder, the system property "box.storage.dir" (else "box" under java.io.tmpdir). Its
 * files and folders live under "files" there (folder id "0"); the ids given to them, the tags and
 * the sign-in tokens are kept in "box.properties" beside it.
 */
public class BoxHTTPManager {
	public static final String DIR_PROPERTY = "box.storage.dir";

	private static final BoxHTTPManager INSTANCE = new BoxHTTPManager();

	public static BoxHTTPManager getBoxHTTPManager() {
		return INSTANCE;
	}

	/**
	 * Signs the login in and returns a new token for it.
	 */
	public synchronized String signIn(String login) throws IOException {
		Properties state = load();
		String token = UUID.randomUUID().toString();
		state.setProperty("token." + token, login);
		save(state);
		return token;
	}

	public synchronized boolean isSignedIn(String token) throws IOException {
		return token != null && load().getProperty("token." + token) != null;
	}

	/**
	 * Records a new account; false when the email already has one.
	 */
	public synchronized boolean register(String email) throws IOException {
		Properties state = load();
		if (state.getProperty("user." + email) != null) {
			return false;
		}
		state.setProperty("user." + email, String.valueOf(System.currentTimeMillis()));
		save(state);
		return true;
	}

	/**
	 * The file or folder with this id, or null when there is none.
	 */
	public synchronized File node(String id) throws IOException {
		if ("0".equals(id)) {
			return files();
		}
		String path = load().getProperty("node." + id);
		File node = path == null ? null : new File(files(), path);
		return node != null && node.exists() ? node : null;
	}

	/**
	 * The id of a file or folder under the files folder; one seen for the first time gets the next
	 * free id.
	 */
	public synchronized String idOf(File node) throws IOException {
		String root = files().getPath();
		if (node.getPath().equals(root)) {
			return "0";
		}
		String path = node.getPath().substring(root.length() + 1).replace(File.separatorChar, '/');
		Properties state = load();
		for (String key : state.stringPropertyNames()) {
			if (key.startsWith("node.") && state.getProperty(key).equals(path)) {
				return key.substring("node.".length());
			}
		}
		String id = nextId(state);
		state.setProperty("node." + id, path);
		save(state);
		return id;
	}

	/**
	 * A file or folder as the account shows it: id, name, size, creation time in seconds and tags.
	 */
	public synchronized BoxAbstractFile item(File node) throws IOException {
		String id = idOf(node);
		List<BoxTag> tags = null;
		Properties state = load();
		String tagIds = state.getProperty("tags." + id);
		if (tagIds != null) {
			tags = new ArrayList<BoxTag>();
			for (String tagId : tagIds.split(",")) {
				tags.add(new BoxTag(tagId, state.getProperty("tag." + tagId)));
			}
		}
		long created = node.lastModified() / 1000;
		return node.isDirectory() ? new BoxFolder(id, node.getName(), 0, created, tags)
				: new BoxFile(id, node.getName(), node.length(), created, tags);
	}

	/**
	 * Puts the tags, by name, on the item; a tag name not yet known becomes a new tag.
	 */
	public synchronized void addTags(String id, String[] names) throws IOException {
		Properties state = load();
		Set<String> tagIds = new LinkedHashSet<String>();
		String current = state.getProperty("tags." + id);
		if (current != null) {
			for (String tagId : current.split(",")) {
				tagIds.add(tagId);
			}
		}
		for (String name : names) {
			String tagId = null;
			for (BoxTag tag : tags(state)) {
				if (tag.getName().equals(name)) {
					tagId = tag.getId();
				}
			}
			if (tagId == null) {
				tagId = nextId(state);
				state.setProperty("tag." + tagId, name);
			}
			tagIds.add(tagId);
		}
		StringBuilder joined = new StringBuilder();
		for (String tagId : tagIds) {
			joined.append(joined.length() == 0 ? "" : ",").append(tagId);
		}
		state.setProperty("tags." + id, joined.toString());
		save(state);
	}

	public synchronized List<BoxTag> tags() throws IOException {
		return tags(load());
	}

	/**
	 * Drops the id and tags of an item that was deleted.
	 */
	public synchronized void forget(String id) throws IOException {
		Properties state = load();
		state.remove("node." + id);
		state.remove("tags." + id);
		save(state);
	}

	public synchronized long spaceUsed() {
		return sizeOf(files());
	}

	public long spaceFree() {
		return files().getUsableSpace();
	}

	private List<BoxTag> tags(Properties state) {
		List<BoxTag> tags = new ArrayList<BoxTag>();
		for (String key : state.stringPropertyNames()) {
			if (key.startsWith("tag.")) {
				tags.add(new BoxTag(key.substring("tag.".length()), state.getProperty(key)));
			}
		}
		return tags;
	}

	private static long sizeOf(File node) {
		long size = node.isFile() ? node.length() : 0;
		File[] children = node.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			size += sizeOf(children[i]);
		}
		return size;
	}

	private static String nextId(Properties state) {
		String id = state.getProperty("next.id", "1");
		state.setProperty("next.id", String.valueOf(Long.parseLong(id) + 1));
		return id;
	}

	private static File root() {
		return new File(System.getProperty(DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "box").getPath()));
	}

	private static File files() {
		File files = new File(root(), "files");
		files.mkdirs();
		return files;
	}

	private static Properties load() throws IOException {
		Properties state = new Properties();
		File file = new File(root(), "box.properties");
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				state.load(in);
			} finally {
				in.close();
			}
		}
		return state;
	}

	private static void save(Properties state) throws IOException {
		root().mkdirs();
		OutputStream out = new FileOutputStream(new File(root(), "box.properties"));
		try {
			state.store(out, "Box stand-in account");
		} finally {
			out.close();
		}
	}
}
