/*
 * Restores the app-drawer categories of LgeAppMenuInfo.CategoryInfo. Like its sibling providers,
 * it is gated on the base check plus the package declaring the named provider authority. Before
 * restoring it removes only the rows flagged category_deletable = 1, and while restoring it skips
 * backed-up rows flagged "0". As a result, the categories the device marks as non-deletable are
 * neither removed nor duplicated. The ApplicationInfo provider looks up the new ids of these rows
 * in the URI map to rewrite its own category_id values.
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
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class LgeAppMenuInfoCategoryInfoRestoreProvider extends
		ContentRestoreProviderBase {
	private static final Logger logger = Logger
			.getLogger(LgeAppMenuInfoCategoryInfoRestoreProvider.class
					.getSimpleName());

	public static final EntryType ENTRY_ID = EntryType.LgeAppMenuInfoCategoryInfo;

	private static final String[] CATEGORY_INFO_RESTORE_PROPERTIES = new String[] {
		"_id", "category_name", "category_name_res", "category_order",
		"category_opened", "category_editable", "category_deletable" };

	private final Context context;

	@Inject
	public LgeAppMenuInfoCategoryInfoRestoreProvider(Context context,
			IContentResolver contentResolver, IContentUriMap uriMap) {
		super(Category.Home, ENTRY_ID, contentResolver, uriMap,
				new IncludePropertyFilter(CATEGORY_INFO_RESTORE_PROPERTIES),
				new IdentityUriBuilder(LgeAppMenuInfo.CategoryInfo.CONTENT_URI),
				LgeAppMenuInfo.CategoryInfo.CONTENT_URI, "_id");

		this.context = context;
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		boolean isSuper = super.isSupported(index, imageEntryHeader);

		PackageMatcher packageMatcher = PackageInformation
				.createMatcherBuilder("com.lge.launcher2")
				.withAnyVersion()
				.hasProviderWithAuthority("com.lge.launcher2.provider.LGappMenuInfo")
				.build();

		boolean authority = packageMatcher.matches(context);

		// Both results are logged before they are combined, so the log shows which condition
		// turned the entry away.
		logger.info("LgeAppMenuInfoCategoryInfoRestoreProvider super="
				+ isSuper + ", hasAuthority=" + authority);

		return isSuper && authority;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		// The selection spares rows with any other category_deletable value, so the device's
		// built-in categories stay in place beside the restored rows.
		contentResolver.delete(LgeAppMenuInfo.CategoryInfo.CONTENT_URI, "category_deletable =1", null);
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues values) {
		// A skip from the base class wins. The deletable check runs only on rows the base would
		// process.
		if (super.onContentValues(values) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		String categoryDeletable = values
				.getAsString("category_deletable");

		// Only the exact string "0" skips a row. A missing value or "1" lets the row through to be
		// restored.
		if (categoryDeletable != null && categoryDeletable.equals("0")) {
			String categoryName = values
					.getAsString("category_name_res");

			// category_name_res is preferred for the log message, and category_name is used when
			// it is absent.
			if (categoryName == null) {
				categoryName = values
						.getAsString("category_name");
			}

			logger.info("Skipping restore of non-deletable app category "
					+ categoryName);

			return ContentValuesResult.Skip;
		}

		return ContentValuesResult.Process;
	}

}
