/*
 * Contract for locating SD card, device data and internal storage directories and for checking SD
 * and internal storage availability, given a Context.
 */
package com.belvirix.android.io;

import android.content.Context;

import java.io.File;

public interface IPathServer
{
	public File getSdCardDirectory(Context context);
	public File getDeviceDataDirectory(Context context);
	public boolean isSdCardAvailable(Context context);
	public boolean isInternalStorageAvailable(Context context);
	public File getInternalStorageDirectory(Context context);
}
