/*
 * Produces a device identifier string from an Android Context.
 */
package com.belvirix.android;

import android.content.Context;

public interface IDeviceIdBuilder {
	String getDeviceId(Context context);
}
