/*
 * Holds one mount entry's device, mount path and filesystem type as fixed strings. On request it
 * builds a StatFs on the mount path for space queries.
 */
package com.belvirix.android.storage.mount;

import android.os.StatFs;

public class MountInfo {
	private final String dev;
	private final String path;
	private final String type;

	public MountInfo(String dev, String path, String type) {
		super();
		this.dev = dev;
		this.path = path;
		this.type = type;
	}

	public String getDevice() {
		return dev;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	public StatFs getStatFs() {
		// A fresh StatFs is built on each call, so its figures describe the filesystem at the
		// moment of the call.
		return new StatFs(getPath());
	}

	@Override
	public String toString() {
		return "MountInfo [dev=" + dev + ", path=" + path + ", type=" + type
				+ "]";
	}	
}
