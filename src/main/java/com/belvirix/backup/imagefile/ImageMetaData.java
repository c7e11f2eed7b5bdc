/*
 * Captures, as strings for the image header, the app's package and version, the OS release and SDK
 * level, and the device brand and model. It also records the telephony provider version and the
 * two storage paths. populate reads these from the package manager, Build and the PathServer, and
 * the setters let a reader rebuild the same values from a stored header. A lookup that fails
 * leaves its field as it was, which is null on a new object.
 */
package com.belvirix.backup.imagefile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belvirix.android.io.PathServer;
import com.belvirix.backup.provider.ProviderUtils;

import java.io.File;
import java.util.logging.Logger;

/**
 * Facts about the device and the app that made an image, kept in the image header. populate()
 * fills them in on the device that writes the image; ImageEntryHeader sets them when it reads one.
 */
public class ImageMetaData {
	private static final Logger logger = Logger.getLogger(ImageMetaData.class.getName());

	private String packageName;
	private String packageVersion;
	private String osVersion;
	/**
	 * Kept as a decimal string such as "19", so it must be parsed before it can be compared with
	 * an API level.
	 */
	private String sdkVersion;
	private String brand;
	private String model;
	private String telephonyProviderVersion;
	private String internalStoragePath;
	private String sdCardPath;

	/**
	 * The telephony provider version is "versionName/versionCode", the form ProviderUtils compares
	 * against. It stays null when the provider is not installed, as does a storage path the device
	 * does not have.
	 */
	public void populate(Context context, PathServer pathServer) {
		PackageManager packageManager = context.getPackageManager();

		// The package name is set before the lookup, so it is recorded even if the lookup below
		// fails.
		packageName = context.getPackageName();
		try {
			// Flags 0 request no extra package details; only versionName is used.
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			packageVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is only logged, so packageVersion keeps its previous value and the
			// remaining fields are still filled.
			logger.warning("Package not found: " + packageName);
		}

		osVersion = Build.VERSION.RELEASE;
		sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
		brand = Build.BRAND;
		model = Build.MODEL;

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(ProviderUtils.TELEPHONY_PROVIDER_PACKAGE_NAME, 0);
			// For example, versionName "5.1" with versionCode 22 gives "5.1/22".
			telephonyProviderVersion = packageInfo.versionName + "/" + packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			logger.warning("Telephony provider not installed");
		}

		// When PathServer returns null for a directory, the matching path field is left untouched.
		File internalStorage = pathServer.getInternalStorageDirectory(context);
		if (internalStorage != null) {
			internalStoragePath = internalStorage.getPath();
		}

		File sdCard = pathServer.getSdCardDirectory(context);
		if (sdCard != null) {
			sdCardPath = sdCard.getPath();
		}
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageVersion() {
		return packageVersion;
	}

	public void setPackageVersion(String packageVersion) {
		this.packageVersion = packageVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getTelephonyProviderVersion() {
		return telephonyProviderVersion;
	}

	public void setTelephonyProviderVersion(String telephonyProviderVersion) {
		this.telephonyProviderVersion = telephonyProviderVersion;
	}

	public String getInternalStoragePath() {
		return internalStoragePath;
	}

	public void setInternalStoragePath(String internalStoragePath) {
		this.internalStoragePath = internalStoragePath;
	}

	public String getSdCardPath() {
		return sdCardPath;
	}

	public void setSdCardPath(String sdCardPath) {
		this.sdCardPath = sdCardPath;
	}
}
