/*
 * Uses /mnt/sdcard/external_sd as the single known external SD card mount.
 */
package com.belvirix.android.io;

public class FujitsuPathServer extends InternalStoragePathServer
{
	private static final String[] EXTERNAL_SD_PROC_MOUNTS = { "/mnt/sdcard/external_sd" };
	
	public FujitsuPathServer()
	{
		super(EXTERNAL_SD_PROC_MOUNTS);
	}
}
