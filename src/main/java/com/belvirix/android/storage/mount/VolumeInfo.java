package com.belvirix.android.storage.mount;

/**
 * One volume declared in the volume daemon's fstab file: its label and mount point.
 */
public class VolumeInfo {
	private final String label;
	private final String path;

	public VolumeInfo(String label, String path) {
		this.label = label;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "VolumeInfo [label=" + label + ", path=" + path + "]";
	}
}
