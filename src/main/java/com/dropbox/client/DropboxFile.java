/*
 * Holds metadata for one Dropbox entry, built from a JSON object or a plain map. createFromJson
 * copies the JSON entries into a map and hands it to create. create fills each field only when its
 * key is present, and absent keys leave the Java defaults of null, false and 0. The modified
 * timestamp is parsed from a US-locale date string into epoch milliseconds.
 */
package com.dropbox.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONObject;

public class DropboxFile {
	private static String KEY_MIME_TYPE = "mime_type"; 
	private static String KEY_PATH = "path";
	private static String KEY_THUMB_EXISTS = "thumb_exists";
	private static String KEY_ICON = "icon";
	private static String KEY_IS_DIR = "is_dir";
	private static String KEY_BYTES = "bytes";
	private static String KEY_MODIFIED = "modified";
	
	private String mimeType;
	private String path;
	private boolean thumbExists;
	private String icon;
	/**
	 * Epoch milliseconds; stays 0 when the source had no modified key.
	 */
	private long modified;
	private long length;
	private boolean isDir;

	@SuppressWarnings("unchecked")
	public static DropboxFile createFromJson(JSONObject jsonObj) {
		// Copying into a plain HashMap lets create serve both JSON input and any other Map<Object,
		// Object>.
		Map<Object, Object> fromJson = new HashMap<Object, Object>();
		for (Object key : jsonObj.keySet()) {
			fromJson.put(key, jsonObj.get(key));
		}
		
		return create(fromJson);
	}
	
	public static DropboxFile create(Map<Object, Object> map) {
		DropboxFile file = new DropboxFile();
		
		if (map.containsKey(KEY_MIME_TYPE)) {
			file.setMimeType((String)map.get(KEY_MIME_TYPE));
		}

		if (map.containsKey(KEY_PATH)) {
			file.setPath((String)map.get(KEY_PATH));
		}

		// The casts assume the value types: Boolean for flags, Long for bytes and String for text.
		// A value of another type throws ClassCastException, and a null Boolean or Long throws
		// NullPointerException on unboxing.
		if (map.containsKey(KEY_THUMB_EXISTS)) {
			file.setThumbExists((Boolean) map.get(KEY_THUMB_EXISTS));
		}

		if (map.containsKey(KEY_ICON)) {
			file.setIcon((String)map.get(KEY_ICON));
		}

		if (map.containsKey(KEY_BYTES)) {
			file.setLength((Long) map.get(KEY_BYTES));
		}

		if (map.containsKey(KEY_IS_DIR)) {
			file.setIsDir((Boolean) map.get(KEY_IS_DIR));
		}

		if (map.containsKey(KEY_MODIFIED)) {
			// The pattern expects a weekday, day, month name, year, time and numeric zone, with
			// English names fixed by Locale.US. The single m also accepts one-digit minutes.
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:m:ss Z", Locale.US);
			
			Date date;
			String dateStr = null;
			try {
				dateStr = (String) map.get(KEY_MODIFIED); 
				date = dateFormat.parse(dateStr);
			} catch (ParseException e) {
				throw new IllegalStateException("ParseException:"+ dateStr + " (" + e.getMessage() + ")");
			}
			file.setModified(date.getTime());
		}
		
		return file;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setThumbExists(boolean thumbExists) {
		this.thumbExists = thumbExists;
	}

	public boolean isThumbExists() {
		return thumbExists;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public long getModified() {
		return modified;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getLength() {
		return length;
	}

	public boolean isDir() {
		return isDir;
	}

	public void setIsDir(boolean isDir) {
		this.isDir = isDir;
	}
}
