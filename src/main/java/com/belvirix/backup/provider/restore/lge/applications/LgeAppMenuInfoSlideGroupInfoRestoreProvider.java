/*
 * Restores rows of LgeAppMenuInfo.SlideGroupInfo through the base class and copies only the five
 * listed columns. It adds just a support check: the entry must pass the base check, and the
 * package named below must declare the provider authority, at any version. The class overrides
 * neither preRestore nor onContentValues. So group_id and child_id go through with their backed-up
 * values unless the base class changes them.
 */
package com.belvirix.backup.provider.restore.lge.applications;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeAppMenuInfo;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.android.os.PackageMatcher;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class LgeAppMenuInfoSlideGroupInfoRestoreProvider extends
		ContentRestoreProviderBase {
	/**
	 * Unlike its siblings, this logger is named with the fully qualified class name, not the
	 * simple one.
	 */
	private static final Logger logger = Logger
			.getLogger(LgeAppMenuInfoSlideGroupInfoRestoreProvider.class
					.getName());

	public static final EntryType ENTRY_ID = EntryType.LgeAppMenuInfoSlideGroupInfo;

	private static final String[] LGE_APPLICATION_SLIDE_GROUP_INFO_RESTORE_PROPERTIES = new String[] {
		"_id", "title", "component_name", "group_id", "child_id" };

	private final Context context;

	@Inject
	public LgeAppMenuInfoSlideGroupInfoRestoreProvider(Context context,
			IContentResolver contentResolver, IContentUriMap uriMap) {
		super(Category.Home, ENTRY_ID, contentResolver, uriMap,
				new IncludePropertyFilter(
						LGE_APPLICATION_SLIDE_GROUP_INFO_RESTORE_PROPERTIES),
				new IdentityUriBuilder(LgeAppMenuInfo.SlideGroupInfo.CONTENT_URI),
				LgeAppMenuInfo.SlideGroupInfo.CONTENT_URI, "_id");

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

		logger.info("LgeAppMenuInfoSlideGroupInfoRestoreProvider super="
				+ isSuper + ", hasAuthority=" + authority);

		// Both conditions must hold. A device without that provider authority skips this entry
		// even when the base accepts it.
		return isSuper && authority;
	}
}
