/*
 * Reports MOUNTED when any entry of the current mount table has exactly the configured path, and
 * UNMOUNTED otherwise. It rereads /proc/mounts on every query; the context argument is not used.
 */
package com.belvirix.android.storage.mount;

import android.content.Context;

import com.belvirix.android.storage.MountState;
import com.belvirix.android.storage.MountStateQuery;

import java.util.List;

public class MountManagerMountStateQuery implements MountStateQuery {
	private final String mountPoint;

	public MountManagerMountStateQuery(final String mountPoint) {
		this.mountPoint = mountPoint;
	}

	@Override
	public MountState getMountState(Context context) {
		List<MountInfo> mounts = MountManager.getMounts();
		for(MountInfo mountInfo : mounts) {
			// This is an exact string comparison, so a trailing slash in the configured mount
			// point prevents a match.
			if(mountInfo.getPath().equals(mountPoint))
				return MountState.MOUNTED;
		}
		return MountState.UNMOUNTED;
	}
}
