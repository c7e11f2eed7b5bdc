/*
 * Restores rows of the contacts settings table from backup entries. The constructor hands the base
 * class the Contacts category, the entry type, the content resolver, the URI map, a property
 * filter limited to four columns, and the settings content URI. That URI goes in twice: wrapped in
 * an IdentityUriBuilder and passed as a plain URI. isSupported always returns true, so support
 * does not depend on the index or the entry header.
 */
package com.belvirix.backup.provider.restore.contactscontract;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.ContactsContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class ContactsContactSettingsRestoreProvider extends ContentRestoreProviderBase {
	private static Logger logger = Logger.getLogger(ContactsContactSettingsRestoreProvider.class.getName());
	
	/**
	 * Column names given to IncludePropertyFilter, so only these four properties of each restored
	 * row pass the filter.
	 */
	private static final String[] CONTACTS_CONTRACT_SETTINGS_RESTORE_PROPERTIES = { "account_name", "account_type", "should_sync", "ungrouped_visible" };
	 
	public static final EntryType ENTRY_ID = EntryType.ContactsContractSettings;
	
	@SuppressWarnings("unused")
	private final Context context;

	@Inject
	public ContactsContactSettingsRestoreProvider(
						Context context,
                        IContentResolver contentResolver,
                        IContentUriMap contentUriMap) {
                
		// The final argument is passed as null.
		super(Category.Contacts,
				ENTRY_ID,
                contentResolver,
                contentUriMap,
                new IncludePropertyFilter(CONTACTS_CONTRACT_SETTINGS_RESTORE_PROPERTIES),
                new IdentityUriBuilder(ContactsContract.Settings.CONTENT_URI),
                ContactsContract.Settings.CONTENT_URI,
                null);

		this.context = context;
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
	{
		// Returns true without reading the index or the header.
		return true;
	}
}
