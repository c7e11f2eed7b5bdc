package com.belvirix.backup.provider.backup;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SamsungAlarms;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

/**
 * Backs up the Samsung alarms table as a single content entry type in the SystemSettings category,
 * keeping the base placeholder behaviour.
 */
public class SamsungAlarmsBackupProvider extends ContentBackupProviderBase {
	public static final EntryType ENTRY_ID = EntryType.SamsungAlarms;
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = {
		new ContentUriBackupDefinition(SamsungAlarms.CONTENT_URI, EntryType.SamsungAlarms)
	};

	@Inject
	public SamsungAlarmsBackupProvider(IContentResolver contentResolver) {
		super(Category.SystemSettings, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
	}
}
