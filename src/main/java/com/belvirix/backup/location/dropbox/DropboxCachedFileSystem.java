/*
 * Keeps an in-memory listing of Dropbox metadata entries for one flat folder and serves it through
 * the FileSystem interface, so span lookup can run against a remote listing without touching disk.
 * addAll fills a name-keyed map and an ordered list together, and clear empties both. exists,
 * length and getDropboxEntry read the map, while the listFiles overloads read the list. Only the
 * root path given to the constructor can be listed, and delete is not supported.
 */
package com.belvirix.backup.location.dropbox;

import com.dropbox.client2.DropboxAPI;
import com.belvirix.collections.Lists;
import com.belvirix.collections.Maps;
import com.belvirix.io.FileSystem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Map;

public class DropboxCachedFileSystem implements FileSystem {
	private File rootDir;
	/**
	 * Keyed by bare file name, so a lookup ignores the directory of the File passed in, and a
	 * later entry with the same name replaces the earlier one.
	 */
	private Map<String, CacheEntry> files;
	/**
	 * Keeps insertion order for listFiles and, unlike the map, keeps duplicate names.
	 */
	private List<File> fileList;
	
	public DropboxCachedFileSystem(String rootPath) {
		this.rootDir = new File(rootPath);
		this.files = Maps.newHashMap();
		this.fileList = Lists.newArrayList();
	}

	public boolean exists(File f) {
		return this.files.containsKey(f.getName());
	}

	public boolean delete(File f) {
		throw new UnsupportedOperationException("Implementation does not support delete()");
	}

	public long length(File f) {
		CacheEntry entry = this.files.get(f.getName());
		return entry.dropboxEntry.bytes;
	}

	public File[] listFiles(File rootDir, FilenameFilter filter) {
		if (rootDir.equals(this.rootDir)) {
			List<File> filteredList = Lists.newArrayList();
			for (File f : this.fileList) {
				if (filter.accept(rootDir, f.getName())) {
					filteredList.add(f);
				}
			}
			
			File []arr = new File[filteredList.size()];
			return filteredList.toArray(arr);
		}
		else {
			throw new IllegalArgumentException("Filesystem can only work on / directory. Not " + rootDir);
		}
	}

	public File[] listFiles(File rootDir) {
		if (rootDir.equals(this.rootDir)) {
			File []arr = new File[this.fileList.size()];
			return this.fileList.toArray(arr);
		}
		else {
			throw new IllegalArgumentException("Filesystem can only work on / directory. Not " + rootDir);
		}
	}
	
	public void addAll(List<DropboxAPI.Entry> entries) {
		for (DropboxAPI.Entry entry : entries) {
			File file = new File(entry.fileName());
			this.files.put(entry.fileName(), new CacheEntry(file, entry));
			this.fileList.add(file);
		}
	}
	
	public void clear() {
		this.files.clear();
		this.fileList.clear();
	}

	public File getRootDir() {
		return rootDir;
	}
	
	public DropboxAPI.Entry getDropboxEntry(File f) {
		return this.files.get(f.getName()).dropboxEntry;
	}
	
	static class CacheEntry {
		final File proxyFile;
		final DropboxAPI.Entry dropboxEntry;
		
		public CacheEntry(File proxyFile, DropboxAPI.Entry dropboxEntry) {
			this.proxyFile = proxyFile;
			this.dropboxEntry = dropboxEntry;
		}
	}
}
