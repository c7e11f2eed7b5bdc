package com.belvirix.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.regex.Pattern;

public class BackupFileManager {

	public static void deleteBackupFile(String fileName) {
		// The .sbf extension is added here, so callers pass the name without it.
		File file = new File(fileName + ".sbf");
		file.delete();
	}

	/**
	 * A name is valid only if its characters pass and a file of that name can be created in, or
	 * already exists in, the app's data directory. Only a probe file that it created is deleted
	 * again, and any exception gives false.
	 */
	public static boolean isFileNameValid(Context context, String fileName) {
		boolean fileCreated = false;
		
		if (charactersValid(fileName)) {
			try {
				PackageManager pkgManager = context.getPackageManager();
				ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(), 0);
				File file = new File(appInfo.dataDir+"/"+fileName);
				boolean created = false;
				try {
					created = file.createNewFile();
				} finally {
					if (created) {
						file.delete();
					}
				}
				fileCreated = created || file.exists();
			} catch (Exception e) {
			}
		}
		return fileCreated;
	}
	
	private static boolean charactersValid(String fileName){
		// Letters, digits, space, underscore and hyphen only. An empty name fails the +
		// quantifier.
		return Pattern.matches("[ a-zA-Z0-9_-]+", fileName);
	}
}
