/*
 * Restores the application-to-category rows of LgeAppMenuInfo.ApplicationInfo and keeps only four
 * columns. It runs only when the base class accepts the entry and the package named in isSupported
 * declares the matching provider authority. Each row's category_id is translated through the
 * shared URI map, from the old CategoryInfo id to the id that category received on this device.
 * Category rows must therefore have been restored and recorded in that map before these rows
 * arrive.
 */
package com.belvirix.backup.provider.restore.lge.applications;

import android.content.ContentValues;
import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeAppMenuInfo;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.android.os.PackageMatcher;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class LgeAppMenuInfoApplicationInfoRestoreProvider extends
		ContentRestoreProviderBase {
	private static final Logger logger = Logger
			.getLogger(LgeAppMenuInfoApplicationInfoRestoreProvider.class
					.getSimpleName());

	public static final EntryType ENTRY_ID = EntryType.LgeAppMenuInfoApplicationInfo;

	private static final String[] LGE_APPLICATION_GROUPS_RESTORE_PROPERTIES = new String[] {
		"_id", "category_id", "position", "component_name" };

	private final Context context;

	@Inject
	public LgeAppMenuInfoApplicationInfoRestoreProvider(Context context,
			IContentResolver contentResolver, IContentUriMap uriMap) {
		super(Category.Home, ENTRY_ID, contentResolver, uriMap,
				new IncludePropertyFilter(
						LGE_APPLICATION_GROUPS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(LgeAppMenuInfo.ApplicationInfo.CONTENT_URI),
				LgeAppMenuInfo.ApplicationInfo.CONTENT_URI, "_id");

		this.context = context;
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// The base check is always evaluated first, so both results appear in the log line even
		// when the package check fails.
		boolean isSuper = super.isSupported(index, imageEntryHeader);

		// Any installed version passes. What counts is that the package declares a provider with
		// this authority.
		PackageMatcher packageMatcher = PackageInformation
				.createMatcherBuilder("com.lge.launcher2")
				.withAnyVersion()
				.hasProviderWithAuthority("com.lge.launcher2.provider.LGappMenuInfo")
				.build();

		boolean authority = packageMatcher.matches(context);

		logger.info("LgeAppMenuInfoApplicationInfo super=" + isSuper
				+ ", hasAuthority=" + authority);

		return isSuper && authority;

	}

	@Override
	public ContentValuesResult onContentValues(ContentValues values) {
		if (super.onContentValues(values) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		String categoryId = values.getAsString("category_id");

		// Example: a backed-up row has category_id 3, and its category was restored as 17; the row
		// leaves here with category_id 17.
		if (getUriMap().uriExists(LgeAppMenuInfo.CategoryInfo.CONTENT_URI, categoryId)) {
			String newCategoryId = getUriMap().getNewId(
					LgeAppMenuInfo.CategoryInfo.CONTENT_URI, categoryId);

			logger.info("Updating category id from " + categoryId + " to "
					+ newCategoryId + " on application info");
			values.put("category_id", newCategoryId);
		} else {
			// The row is still restored, and it keeps the category_id from the backup unchanged.
			logger.warning("Cannot find category info for id " + categoryId);
		}

		return ContentValuesResult.Process;
	}
}
