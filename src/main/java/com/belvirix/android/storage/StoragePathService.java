package com.belvirix.android.storage;

import android.content.Context;

import java.io.File;

/**
 * Storage path service for discovering storage locations and their mount states.
 * This will return known paths for sd card and internal memory only.
 */
public interface StoragePathService {

	/**
	 * Return the current directory for sd card data.
	 * @param context Context instance.
	 * @return File containing the current directory for the sd card.
	 */
	public File getSdCardDirectory(Context context);

	/**
	 * Return the current state of the sd card.
	 * @param context Context instance.
	 * @return State of the sd card.
	 */
	public MountState getSdCardState(Context context);

	/**
	 * Return the default storage path for sd card data.
	 * @param context Context instance.
	 * @return StoragePath object defining the default storage path for sd card data.
	 */
	public StoragePath getSdCardPath(Context context);

	/**
	 * Return the current directory for internal data.
	 * @param context Context instance.
	 * @return File containing the current directory for the internal.
	 */
	public File getInternalStorageDirectory(Context context);

	/**
	 * Return the current state of the internal storage.
	 * @param context Context instance.
	 * @return State of the internal storage.
	 */
	public MountState getInternalStorageState(Context context);

	/**
	 * Return the default storage path for internal data.
	 * @param context Context instance.
	 * @return StoragePath object defining the default storage path for internal data.
	 */
	public StoragePath getInternalStoragePath(Context context);

	/**
	 * Rescan storage paths.  This method will detect any possible mounts that are
	 * made after this service has been initialized.
	 * @param context Context instance.
	 */
    public void rescanMounts(Context context);
}
