package com.belvirix.android.storage;

import android.content.Context;

import java.io.File;

/**
 * A detected storage location.
 * Fields:
 *   path - Mounting location of the storage path.
 *   presence - Whether the path was physically present at the time of detection.
 *   type - The StorageType of the path if known.  It will contain StorageType.UNKNOWN
 *          if the type has not be fully defined during storage detection.
 *   mountStateQuery - MountStateQuery reference to provide the latest mounting state
 *                     for the storage path.
 *   detectionStrategy - The class of the detection strategy that found the path.
 */
public class StoragePath {
	private File path;
	private StoragePresence presence;
	private StorageType type;
	private MountStateQuery mountStateQuery;
	private Class<?> detectionStrategy;

	/**
	 * detectionStrategy may be null, as the one-argument constructor passes it; toString handles
	 * that case.
	 */
	public StoragePath(File path, StorageType type, StoragePresence presence, MountStateQuery mountStateQuery, Class<?> detectionStrategy) {
		this.path = path;
		this.presence = presence;
		this.type = type;
		this.mountStateQuery = mountStateQuery;
		this.detectionStrategy = detectionStrategy;
	}

	/**
	 * Type and presence start as UNKNOWN for strategies to fill in. Until the type is set, the
	 * service never picks this path.
	 */
	public StoragePath(File path) {
		this(path, StorageType.UNKNOWN, StoragePresence.UNKNOWN, new UnknownMountStateQuery(), null);
	}

	public File getPath() {
		return path;
	}

	/**
	 * Changing the path while this object is in a StoragePathList leaves it filed under its old
	 * key.
	 */
	public void setPath(File path) {
		this.path = path;
	}

	public StoragePresence getPresence() {
		return presence;
	}

	public void setPresence(StoragePresence presence) {
		this.presence = presence;
	}

	public StorageType getType() {
		return type;
	}

	public void setType(StorageType type) {
		this.type = type;
	}

	public Class<?> getDetectionStrategy() {
		return detectionStrategy;
	}

	public void setDetectionStrategy(Class<?> detectionStrategy) {
		this.detectionStrategy = detectionStrategy;
	}

	/**
	 * Delegates on each call, so the result can differ between calls.
	 */
	public MountState getMountState(Context context) {
		return mountStateQuery.getMountState(context);
	}

	/**
	 * Must not be null, because getMountState and toString call the query directly.
	 */
	public void setMountStateQuery(MountStateQuery mountStateQuery) {
		this.mountStateQuery = mountStateQuery;
	}

	/**
	 * Determine if the type of the storage path is known.
	 * @return Whether or not the type of the storage path is known.
	 */
	public boolean isTypeKnown() {
		// Only UNKNOWN counts as unknown; INTERNAL and SD_CARD are both known.
		return !(type == StorageType.UNKNOWN);
	}

	/**
	 * Determine if the presence (physical existence) of the storage path is known.
	 * @return Whether or not the presence is known.
	 */
	public boolean isPresenceKnown() {
		return !(presence == StoragePresence.UNKNOWN);
	}

	@Override
	public String toString() {
		return "StoragePath{" +
				"path=" + path +
				", type=" + type +
				", presence=" + presence +
				", mountStateQuery=" + mountStateQuery.getClass().getSimpleName() +
				", detectionStrategy=" + (detectionStrategy != null ? detectionStrategy.getSimpleName() : null) +
				'}';
	}
}
