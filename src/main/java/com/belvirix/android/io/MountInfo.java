/*
 * Holds one mount table entry, with its device, mount path and filesystem type all fixed at
 * construction; getStatFs builds a new StatFs for the path on each call.
 */
package com.belvirix.android.io;

import android.os.StatFs;

public class MountInfo
{
	private final String dev;
	private final String path;
	private final String type;
	
	public MountInfo(String dev, String path, String type)
	{
		this.dev = dev;
		this.path = path;
		this.type = type;
	}
	
	public String getDevice()
	{
		return this.dev;
	}
	
	public String getPath()
	{
		return this.path;
	}
	
	public String getType()
	{
		return this.type;
	}
	
	public StatFs getStatFs()
	{
		return new StatFs(getPath());
	}
	
	@Override
	public String toString()
	{
		return "MountInfo [dev=" + dev + ", path=" + path + ", type=" + type + "]";
	}
}
