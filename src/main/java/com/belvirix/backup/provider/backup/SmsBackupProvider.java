package com.belvirix.backup.provider.backup;

import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.android.content.Sms;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IUriResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class SmsBackupProvider extends ContentBackupProviderBase {
	public static final EntryType ENTRY_ID = EntryType.Sms;
	/**
	 * The SMS URI is resolved through the content resolver each time the definition is used, not
	 * fixed at class load. Rows are read newest first.
	 */
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = { 
		ContentUriBackupDefinition.create(new SmsUriResolver(), ENTRY_ID)
			.withQueryBuilder(new QueryBuilder()
				.withSortOrder("date DESC"))
				.build()
	};
	
	/**
	 * This is passed to the base constructor as the entry version for Sms entries. The other
	 * content providers here use the constructor without a version.
	 */
	private static final short SMS_ENTRY_VERSION = 3;
	
    private static class SmsUriResolver implements IUriResolver {
		@Override
		public Uri getUri(IContentResolver resolver) {
			return Sms.getContentUri(resolver);
		}        	
    }
    
	@Inject
	public SmsBackupProvider(IContentResolver contentResolver) {
		super(Category.Sms, ENTRY_ID, SMS_ENTRY_VERSION, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
		super.setCreatePlaceholderEntry(false);
	}

	@Override
	public int getPriority() {
		return BACKUP_PROVIDER_SMS_PRI;
	}
}
