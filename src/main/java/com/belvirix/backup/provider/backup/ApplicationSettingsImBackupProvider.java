/*
 * Backs up the IM application-settings content as a content backup under the ApplicationSettings
 * category. Each of the eight definitions pairs a content URI with the entry type its rows are
 * stored under. The base class receives the injected content resolver together with this table.
 */
package com.belvirix.backup.provider.backup;

import com.google.inject.Inject;
import com.belvirix.android.content.ApplicationSettingsIM;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class ApplicationSettingsImBackupProvider extends ContentBackupProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsIm; 
	
	/**
	 * The table has one definition per source, each with its own entry type. Backing up a further
	 * table means adding a URI and a matching entry type here.
	 */
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = 
		new ContentUriBackupDefinition[] { 
			new ContentUriBackupDefinition(ApplicationSettingsIM.Providers.CONTENT_URI, EntryType.ApplicationSettingsImProviders),
			new ContentUriBackupDefinition(ApplicationSettingsIM.Accounts.CONTENT_URI, EntryType.ApplicationSettingsImAccounts),
			new ContentUriBackupDefinition(ApplicationSettingsIM.Contacts.CONTENT_URI, EntryType.ApplicationSettingsImContacts),
			new ContentUriBackupDefinition(ApplicationSettingsIM.ContactsBlocked.CONTENT_URI, EntryType.ApplicationSettingsImContactsBlocked),
			new ContentUriBackupDefinition(ApplicationSettingsIM.Messages.CONTENT_URI, EntryType.ApplicationSettingsImMessages),
			new ContentUriBackupDefinition(ApplicationSettingsIM.Presence.CONTENT_URI, EntryType.ApplicationSettingsImPresence),
			new ContentUriBackupDefinition(ApplicationSettingsIM.Chats.CONTENT_URI, EntryType.ApplicationSettingsImChats),
			new ContentUriBackupDefinition(ApplicationSettingsIM.SessionCookies.CONTENT_URI, EntryType.ApplicationSettingsImSessionCookies)
			};
	
	@Inject
	public ApplicationSettingsImBackupProvider(IContentResolver contentResolver) {
		// ENTRY_ID becomes this provider's own entry type, separate from the eight per-table entry
		// types.
		super(Category.ApplicationSettings, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
	}
}
