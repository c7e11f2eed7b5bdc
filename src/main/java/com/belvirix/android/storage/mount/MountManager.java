/*
 * Reads the kernel's current mount table from /proc/mounts and turns each line with more than
 * three space-separated fields into a MountInfo of device, mount point and type. A failure to open
 * or read the file is logged, not thrown. The entries collected so far are then returned, possibly
 * none.
 */
package com.belvirix.android.storage.mount;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class MountManager {
	private static Logger logger = Logger.getLogger(MountManager.class.getName());
	
	public static List<MountInfo> getMounts() {
		List<MountInfo> mounts = new ArrayList<MountInfo>();

		FileInputStream input = null;
		try {
			input = new FileInputStream("/proc/mounts");
		    try {
		        BufferedReader br = new BufferedReader(new InputStreamReader(input));

		        String line;
		        while((line = br.readLine()) != null) {
		        	String[] pieces = TextUtils.split(line, " ");
		        	// The length check skips blank or short lines; e.g. "rootfs / rootfs ro 0 0"
		        	// splits into six pieces and yields device rootfs, path /, type rootfs.
		        	if(pieces.length > 3) {
		        		mounts.add(new MountInfo(pieces[0], pieces[1], pieces[2]));
		        	}
		        }
		    } catch (IOException e) {
		    	logger.severe("Cannot read line from /proc/mounts: " + e.getMessage());
		    } finally {
		        // input is already assigned at this point; closing it here releases the file even
		        // after a read error.
		        if (input != null) {
		            try {
		            	input.close();
		            } catch (IOException e) {
		            	/* Ignore. */
		            }
		        }
		    }
		} catch (FileNotFoundException e) {
			logger.severe("Cannot read /proc/mounts: " + e.getMessage());
		}

		return mounts;
	}
}
