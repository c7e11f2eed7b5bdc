/*
 * Maps Android external storage state strings to MountState values. The instance method reads the
 * primary external storage state, and the static helper serves any other source of such strings.
 */
package com.belvirix.android.storage.detection;

import android.content.Context;
import android.os.Environment;

import com.belvirix.android.storage.MountState;
import com.belvirix.android.storage.MountStateQuery;

public class SdkMountStateQuery implements MountStateQuery {
	@Override
	public MountState getMountState(Context context) {
		String state = Environment.getExternalStorageState();
		return getMountStateFromString(state);
	}
	
	/**
	 * For example, MEDIA_BAD_REMOVAL or "eject" gives REMOVED, MEDIA_CHECKING gives UNMOUNTED,
	 * "shared" counts as MOUNTED, and any string not listed gives UNKNOWN.
	 */
	public static MountState getMountStateFromString(String state) {
		if (state.equals(Environment.MEDIA_MOUNTED) || state.equals("shared")) {
			return MountState.MOUNTED;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			return MountState.MOUNTED_READONLY;
		} else if (state.equals(Environment.MEDIA_REMOVED) || state.equals(Environment.MEDIA_BAD_REMOVAL) || state.equals("eject")) {
			return MountState.REMOVED;
		} else if (state.equals(Environment.MEDIA_UNMOUNTED) || state.equals(Environment.MEDIA_CHECKING) || state.equals(Environment.MEDIA_NOFS)) {
			return MountState.UNMOUNTED;
		} else {
			return MountState.UNKNOWN;
		}
	}
}
