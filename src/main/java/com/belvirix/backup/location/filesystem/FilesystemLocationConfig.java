package com.belvirix.backup.location.filesystem;

import android.content.Context;

import com.belvirix.backup.location.LocationConfigBase;

/**
 * Config of a filesystem location, kept under the given path. A filesystem location needs no
 * settings, so it always counts as configured.
 */
public class FilesystemLocationConfig extends LocationConfigBase {

	public FilesystemLocationConfig(Context context, String path) {
		super(context, path, null);
	}
}
