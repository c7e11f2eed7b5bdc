/*
 * Reads /proc/mounts afresh on each call and builds a MountInfo from the first three fields of
 * each line with more than three. A line like /dev/sda1 /mnt/sdcard vfat rw 0 0 yields path
 * /mnt/sdcard and type vfat.
 */
package com.belvirix.android.io;

import com.belvirix.collections.Lists;
import com.belvirix.text.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.logging.Logger;

public class MountManager 
{
	private static Logger logger = Logger.getLogger(MountManager.class.getName());
	
	public static List<MountInfo> getMounts()
	{
		List<MountInfo> mounts = Lists.newArrayList();
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/proc/mounts");
			
		} catch (FileNotFoundException e) {
			logger.severe("Cannot read /proc/mounts: " + e.getMessage());
			// An unreadable mount table gives an empty list rather than an exception.
			return mounts;
		}
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		String mount;
		
		try {
			while( (mount = reader.readLine()) != null ) {
				String[] parts = StringUtils.split(mount, " ");
				if( parts.length > 3 ) {
					MountInfo mountInfo = new MountInfo(parts[0], parts[1], parts[2]);
					mounts.add(mountInfo);
				}
			}
			
		} catch (IOException e) {
			// A read error keeps the entries parsed so far; closing the reader also closes the
			// file stream.
			logger.severe("Cannot read line from /proc/mounts: " + e.getMessage());
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				logger.severe("Cannot close /proc/mounts: " + e.getMessage());
			}
		}
		
		return mounts;
	}
}
