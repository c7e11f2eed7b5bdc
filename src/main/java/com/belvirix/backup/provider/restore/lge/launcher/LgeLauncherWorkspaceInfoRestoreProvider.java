/*
 * Restores launcher workspace settings into the workspace info URI, keeping only the listed
 * columns. A ContentValuesFieldFilter set up in the constructor is reset at the start of each
 * restore and applied to each row before it is written. Every row is processed, whatever the
 * filter does.
 */
package com.belvirix.backup.provider.restore.lge.launcher;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeLauncherFavorites;
import com.belvirix.backup.content.ContentValuesFieldFilter;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class LgeLauncherWorkspaceInfoRestoreProvider extends ContentRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.LgeLauncherWorkspaceInfo;
	
	private final static String[] RESTORE_PROPERTIES = { "_id",
			"default_screen", "workspaceNum",
			"theme_name" };

	private ContentValuesFieldFilter contentValuesFilter;
	
	@Inject
	public LgeLauncherWorkspaceInfoRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
		super(Category.Home, ENTRY_ID, contentResolver, contentUriMap, new IncludePropertyFilter(RESTORE_PROPERTIES),
				new IdentityUriBuilder(LgeLauncherFavorites.WorkspaceInfo.CONTENT_URI), LgeLauncherFavorites.WorkspaceInfo.CONTENT_URI,
				null);

		contentValuesFilter = new ContentValuesFieldFilter(contentResolver);
		// Registers a filter on theme_name for this URI, set up with the shown _id and theme_name
		// values and notSupportedOnNullUri; how they are used is decided inside
		// ContentValuesFieldFilter.
		contentValuesFilter.addFieldFilter(getContentUri(), "theme_name")
			.withValue("_id", 10001)
			.withValue("theme_name", "fakename")
			.notSupportedOnNullUri();
	}
	
	@Override
	public void preRestore(ProviderContext providerContext) {
		super.preRestore(providerContext);
		
		// Filter state is reset on every restore, after the base class has prepared.
		contentValuesFilter.resetFilters();
	}
	
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// The filter's result is not used and super.onContentValues is not called, so no row is
		// ever skipped here.
		contentValuesFilter.filterContentValues(contentValues);
		
		return ContentValuesResult.Process;
	}
}
