/*
 * Backs up only the carriers rows matching usercreatesetting=1, as SystemSettingsTelephonyCarriers
 * entries, with no placeholder entry. buildIndex indexes the entry only when the app holds
 * WRITE_APN_SETTINGS and otherwise marks it unsupported. getPriority returns a fixed value of 400.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.android.content.Telephony;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class SystemSettingsTelephonyCarriersBackupProvider
	extends ContentBackupProviderBase {

	private static Logger logger = Logger.getLogger(SystemSettingsTelephonyCarriersBackupProvider.class.getName());

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsTelephonyCarriers;

	/**
	 * The selection narrows the carriers query to rows whose usercreatesetting column equals 1.
	 * Other rows are left out of this entry.
	 */
	public static ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
		ContentUriBackupDefinition.create(Telephony.Carriers.CONTENT_URI, EntryType.SystemSettingsTelephonyCarriers)
			.withQueryBuilder(QueryBuilder.create().withSelection("usercreatesetting=1"))
			.build()
	};

	private final Context context;

	@Inject
	public SystemSettingsTelephonyCarriersBackupProvider(IContentResolver contentResolver, Context context)
	{
		super(Category.SystemSettings, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
		this.context = context;
		super.setCreatePlaceholderEntry(false);
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		// This is the same permission gate as the legacy APN provider: without WRITE_APN_SETTINGS
		// the entry is flagged unsupported rather than indexed.
		if (PackageInformation.hasPermission(context, "android.permission.WRITE_APN_SETTINGS")) {
			super.buildIndex(index);
		} else {
			index.setCategoryEntryItemUnsupported(getCategory(), ENTRY_ID);
		}
	}

	@Override
	public int getPriority() {
		// Fixed priority; the wallpaper provider returns 600 by the same mechanism.
		return 400;
	}
}
