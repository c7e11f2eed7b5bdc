/*
 * Parses the volume daemon's table at /system/etc/vold.fstab into VolumeInfo pairs. It keeps only
 * lines that start with dev_mount and have at least three space-separated fields. Open, read and
 * close failures are logged rather than thrown, and whatever was gathered is returned.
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

public class VolumeDaemon {
	private static Logger logger = Logger.getLogger(VolumeDaemon.class.getName());

	public static List<VolumeInfo> getVolumes() {
		List<VolumeInfo> volumes = new ArrayList<VolumeInfo>();

		FileInputStream input;
		try {
			input = new FileInputStream("/system/etc/vold.fstab");
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(input));

				String line;
				while((line = br.readLine()) != null) {
					if(line.startsWith("dev_mount")) {
						// The split is on single spaces, so repeated spaces yield empty pieces and
						// move the later fields to other positions.
						String[] pieces = TextUtils.split(line, " ");
						if(pieces.length > 2) {
							String mountPoint = pieces[2];
							// Anything from the first colon on is cut from the mount point, e.g.
							// "/mnt/sdcard:opts" becomes "/mnt/sdcard".
							if(mountPoint.contains(":")) {
								mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
							}
							// The dev_mount keyword in pieces[0] is dropped; e.g. "dev_mount
							// sdcard /mnt/sdcard auto" gives sdcard and /mnt/sdcard.
							volumes.add(new VolumeInfo(pieces[1], mountPoint));
						}
					}
				}
			} catch (IOException e) {
				logger.severe("Cannot read line from /system/etc/vold.fstab: " + e.getMessage());
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					logger.severe("Cannot close /system/etc/vold.fstab: " + e.getMessage());
				}
			}
		} catch (FileNotFoundException e1) {
			logger.severe("Cannot read /system/etc/vold.fstab: " + e1.getMessage());
		}

		return volumes;
	}
}
