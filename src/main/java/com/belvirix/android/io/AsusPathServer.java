/*
 * Supplies /data/Removable/MicroSD as the single known external SD card mount for the inherited
 * mount-table lookup.
 */
package com.belvirix.android.io;

import java.util.logging.Logger;

public class AsusPathServer extends InternalStoragePathServer
{
	private static Logger logger = Logger.getLogger(AsusPathServer.class.getName());
	
	private static final String[] EXTERNAL_SD_PROC_MOUNTS = { "/data/Removable/MicroSD" };
	
	public AsusPathServer() 
	{
		super(EXTERNAL_SD_PROC_MOUNTS);
	}
	
}
