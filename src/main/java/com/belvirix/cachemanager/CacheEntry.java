/*
 * Holds one cache table row: its id, location id, location name, upload status, the cache folder
 * its files live in, and the strategy that finds those files. The row id is also the files' base
 * name, so delete and the existence check in CacheManager both pass the id's decimal text to the
 * strategy.
 */
package com.belvirix.cachemanager;

import com.belvirix.backup.location.ImageFileStrategy;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class CacheEntry implements Serializable {
	private static final long serialVersionUID = -4749331390824470541L;
	private final File localDir;
	private ImageFileStrategy imageFileStrategy;
	private long id;
	private String locationId;
	private String locationName;
	private final CacheStatus status;

	public CacheEntry(long id, String locationId, String locationName,
			CacheStatus status, File cacheDir,
			ImageFileStrategy imageFileStrategy) {
		this.localDir = cacheDir;
		this.imageFileStrategy = imageFileStrategy;
		this.id = id;
		this.locationId = locationId;
		this.locationName = locationName;
		this.status = status;
	}

	public File getLocalDir() {
		return localDir;
	}

	public long getId() {
		return id;
	}

	/**
	 * Changing the id also changes which local files delete targets, because the id's text is the
	 * file base name.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public CacheStatus getStatus() {
		return status;
	}

	public void delete() throws IOException {
		imageFileStrategy.deleteFromBaseName(localDir, String.valueOf(getId()));
	}

	@Override
	public String toString() {
		return "CacheEntry ["
				+ "id="
				+ id
				+ ", imageFileStrategy="
				+ imageFileStrategy
				+ ", localDir="
				+ localDir
				+ ", locationId=" + locationId
				+ ", locationName=" + locationName
				+ ", status=" + status + "]";
	}

}
