package com.belvirix.android.storage;

import android.content.Context;

/**
 * Default implementation for the MountStateQuery, always reporting an unknown
 * mount state.
 */
public class UnknownMountStateQuery implements MountStateQuery {
	/**
	 * Used by the one-argument StoragePath constructor until a strategy supplies a real query.
	 */
	@Override
	public MountState getMountState(Context context) {
		return MountState.UNKNOWN;
	}
}
