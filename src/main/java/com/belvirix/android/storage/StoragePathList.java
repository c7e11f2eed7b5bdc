package com.belvirix.android.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keyed by File, so each path has one StoragePath. Strategies that find the same path share and
 * refine one object.
 */
public class StoragePathList implements Iterable<StoragePath> {
	private Map<File, StoragePath> storagePaths;

	public StoragePathList() {
		storagePaths = new HashMap<File, StoragePath>();
	}

	/**
	 * Fetch the StoragePath for the given path.  If the storage path
	 * is already contained in the list it will be returned, otherwise
	 * a new StoragePath object will be created and registered in the
	 * list.
	 * @param path The path.
	 * @return A StoragePath for the given path.
	 */
	public StoragePath getOrCreate(File path) {
		// Returns the shared instance, so setting type or presence on it updates the list entry.
		StoragePath newPath;
		if (storagePaths.containsKey(path)) {
			newPath = storagePaths.get(path);
		} else {
			newPath = new StoragePath(path);
			storagePaths.put(path, newPath);
		}
		return newPath;
	}

	public boolean contains(File path) {
		return storagePaths.containsKey(path);
	}

	public StoragePath get(File path) {
		return storagePaths.get(path);
	}

	/**
	 * An existing entry for the same path wins, and the argument is dropped.
	 */
	public void addIfMissing(StoragePath storagePath) {
		if (!storagePaths.containsKey(storagePath.getPath())) {
			storagePaths.put(storagePath.getPath(), storagePath);
		}
	}

	public void remove(File path) {
		storagePaths.remove(path);
	}

	@Override
	public Iterator<StoragePath> iterator() {
		// Follows HashMap order, which is unrelated to insertion order.
		return storagePaths.values().iterator();
	}
}
