package com.belvirix.backup.provider.backup;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SpamNumber;
import com.belvirix.android.content.SpamString;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

/**
 * Backs up spam numbers and spam strings as two content entry types in the Sms category. No
 * placeholder entry is written.
 */
public class MessageSpamSettingsBackupProvider extends ContentBackupProviderBase {
	public static final EntryType ENTRY_ID = EntryType.MessageSpamSettings;
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = {
		new ContentUriBackupDefinition(SpamNumber.CONTENT_URI, EntryType.MessageSpamNumber),
		new ContentUriBackupDefinition(SpamString.CONTENT_URI, EntryType.MessageSpamString)
	};
	
	@Inject
	public MessageSpamSettingsBackupProvider(IContentResolver contentResolver) {
		super(Category.Sms, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
		setCreatePlaceholderEntry(false);
	}
}
