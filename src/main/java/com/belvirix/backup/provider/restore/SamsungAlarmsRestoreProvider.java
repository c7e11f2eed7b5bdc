/*
 * Restores alarm rows into the provider at SamsungAlarms.CONTENT_URI under the SystemSettings
 * category, keeping only the listed columns with "_id" as key. Copying, insertion and item
 * handling come from ContentRestoreProviderBase. isSupported decides support only by probing
 * whether the provider accepts a test row with nineteen alarm columns, and it does not consult the
 * index or the base check.
 */
package com.belvirix.backup.provider.restore;

import android.util.Log;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SamsungAlarms;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class SamsungAlarmsRestoreProvider extends ContentRestoreProviderBase {
	/**
	 * These 21 columns are kept on restore. "alarmuri" and "name" are restored but are not part of
	 * the probe in isSupported.
	 */
	private static final String[] SAMSUNG_ALARMS_RESTORE_PROPERTIES = new String[] {"_id", "active",
                                                                                    "alarmsound", "alarmtime",
                                                                                    "alarmtone", "alarmuri",
                                                                                    "alerttime", "createtime",
                                                                                    "dailybrief", "name",
                                                                                    "notitype", "repeattype",
                                                                                    "sbdactive", "sbdduration",
                                                                                    "sbdtone", "sbduri",
                                                                                    "snzactive", "snzcount",
                                                                                    "snzduration", "snzrepeat",
                                                                                    "volume"};

	public static final EntryType ENTRY_ID = EntryType.SamsungAlarms;

	@Inject
	public SamsungAlarmsRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Logger logger) {
		super(Category.SystemSettings, ENTRY_ID, contentResolver, uriMap,
			      new IncludePropertyFilter(SAMSUNG_ALARMS_RESTORE_PROPERTIES),
			      new IdentityUriBuilder(SamsungAlarms.CONTENT_URI), SamsungAlarms.CONTENT_URI, "_id");
		// Logs under the "SamsungAlarm" tag on construction and on each isSupported call, which
		// helps trace whether the provider is created and probed.
		Log.d("SamsungAlarm","SamsungAlarmsRestoreProvider");
		
	}

	@Override
	public boolean isSupported(Index index,ImageEntryHeader imageEntryHeader) {
		Log.d("SamsungAlarm","isSupported");
		// A fresh probe is built on each call, so nothing is cached between calls.
		ContentInsertSupported cis = new ContentInsertSupported(getContentResolver(), SamsungAlarms.CONTENT_URI);
	
		// Every probed column gets the same value, 10001L, including sbduri. The result depends
		// only on whether the provider accepts these column names.
		return cis.withValue("_id", 10001L).withValue("active", 10001L)
			   .withValue("createtime", 10001L)
			   .withValue("alerttime", 10001L)
			   .withValue("alarmtime", 10001L)
			   .withValue("repeattype", 10001L)
			   .withValue("notitype", 10001L)
			   .withValue("snzactive", 10001L)
			   .withValue("snzduration", 10001L)
			   .withValue("snzrepeat", 10001L)
			   .withValue("snzcount", 10001L)
			   .withValue("dailybrief", 10001L)
			   .withValue("sbdactive", 10001L)
			   .withValue("sbdduration", 10001L)
			   .withValue("sbdtone", 10001L)
			   .withValue("alarmsound", 10001L)
			   .withValue("alarmtone", 10001L)
			   .withValue("volume", 10001L)
			   .withValue("sbduri", 10001L)
			   .isSupported();
	}
}
