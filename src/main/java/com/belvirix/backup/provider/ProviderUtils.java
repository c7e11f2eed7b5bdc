/*
 * Helpers that decide whether message data from a backup image must be restored.
 * isMessageProviderRestoreRequired answers false only when the daemon is running, the image came
 * from the same device model, the telephony provider's version matches the one recorded in the
 * image, and the category's index holds at least one MessagePackage entry. Any other case,
 * including a failed daemon query, answers true.
 */
package com.belvirix.backup.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belvirix.backup.appsettings.SpriteBuDaemon;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class ProviderUtils {

	public static final String TELEPHONY_PROVIDER_PACKAGE_NAME = "com.android.providers.telephony";

	private static final Logger logger = Logger.getLogger(ProviderUtils.class
			.getName());

	public static boolean isBackupFromSameModel(
			ImageEntryHeader imageEntryHeader) {
		// The comparison ignores case, and only the device's own model name is trimmed, not the
		// stored one.
		return imageEntryHeader.getImageMetaData().getModel()
				.equalsIgnoreCase(Build.MODEL.trim());
	}

	public static boolean isTelephonyProviderVersionChanged(Context context,
			ImageEntryHeader imageEntryHeader) {
		// Starts as changed, so a telephony provider that is not installed counts as a version
		// change.
		boolean changed = true;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(TELEPHONY_PROVIDER_PACKAGE_NAME, 0);

			// The installed version is compared as versionName, a slash and versionCode against
			// the string stored in the image metadata.
			String verStr = packageInfo.versionName + "/"
					+ packageInfo.versionCode;

			if (verStr.equals(imageEntryHeader.getImageMetaData()
					.getTelephonyProviderVersion())) {
				changed = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			logger.warning("Telephony provider not installed");
		}

		return changed;
	}

	public static boolean isMessageProviderRestoreRequired(Context context,
			Index index, ImageEntryHeader imageEntryHeader, Category category) {
		boolean restoreRequired = true;

		final SpriteBuDaemon daemon = new SpriteBuDaemon(context);
		boolean running;
		try {
			running = daemon.isRunning();
		} catch (Exception e) {
			/*
			 * daemon state could not be queried, allow restore of message
			 * provider
			 */
			return restoreRequired;
		}

		if (running) {
			if (isBackupFromSameModel(imageEntryHeader)) {
				if (isTelephonyProviderVersionChanged(context,
						imageEntryHeader) == false) {
					CategoryIndexItem categoryIndexItem = index
							.getIndexItem(category);
					if (categoryIndexItem
							.hasIndexContainEntry(EntryType.MessagePackage)) {
						int count = categoryIndexItem
								.getEntryItemCount(EntryType.MessagePackage);
						if (count >= 1) {
							restoreRequired = false;
						}
					}
				}
			}
		}

		return restoreRequired;
	}

}
