/*
 * Uses /mnt/external_sd as the single known external SD card mount.
 */
package com.belvirix.android.io;

public class AcerPathServer extends InternalStoragePathServer
{
	private static final String[] EXTERNAL_SD_PROC_MOUNTS = { "/mnt/external_sd" };
	
	public AcerPathServer()
	{
		super(EXTERNAL_SD_PROC_MOUNTS);
	}
}
