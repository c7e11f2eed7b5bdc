/*
 * Supplies a storage path's current mount state, asked for on demand with a context.
 */
package com.belvirix.android.storage;

import android.content.Context;

public interface MountStateQuery {
	MountState getMountState(Context context);
}
