/*
 * Restores launcher favourites after a reboot from the entry data file saved for its entry type.
 * It is one of the actions the reboot service runs in prepare, run, cleanup order. runAction
 * builds a restore provider and hands it to a ProviderPostRebootActionHelper, which reads the file
 * entry by entry. cleanup then has the same helper delete that file. The failed flag starts false
 * and is set only from outside, through flagFailed.
 */
package com.belvirix.backup.engine.reboot;

import android.content.Context;

import com.belvirix.android.content.DefaultContentResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.mapping.LauncherMappings;
import com.belvirix.backup.provider.restore.LauncherFavoritesLegacyRestoreProvider;
import com.belvirix.backup.provider.restore.LauncherFavoritesRestoreProvider;

public class LauncherFavouritesPostRebootAction implements PostRebootAction {
	private final Context context;
	private final EntryType entryType;
	private final RebootManager rebootManager;
	private LauncherMappings launcherMappings;
	private ProviderPostRebootActionHelper actionHelper;
	private boolean failed;

	public LauncherFavouritesPostRebootAction(Context context, EntryType entryType, RebootManager rebootManager, LauncherMappings launcherMappings) {
		this.context = context;
		this.entryType = entryType;
		this.rebootManager = rebootManager;
		this.launcherMappings = launcherMappings;
		actionHelper = new ProviderPostRebootActionHelper(context, entryType, rebootManager);
		failed = false;
	}

	@Override
	public void prepare() {
	}

	@Override
	public void runAction() throws Exception {
		// LauncherFavoritesNew uses the current provider; every other type uses the legacy
		// provider, and through the factory that can only be LauncherFavoritesLegacy.
		if (entryType == EntryType.LauncherFavoritesNew) {
			LauncherFavoritesRestoreProvider restoreProvider = new LauncherFavoritesRestoreProvider(context, new DefaultContentResolver(context.getContentResolver()), null, rebootManager, launcherMappings, false);
			actionHelper.runAction(restoreProvider);
		} else {
			LauncherFavoritesLegacyRestoreProvider restoreProvider = new LauncherFavoritesLegacyRestoreProvider(context, new DefaultContentResolver(context.getContentResolver()), null, rebootManager, launcherMappings, false);
			actionHelper.runAction(restoreProvider);
		}
	}

	@Override
	public void cleanup() {
		actionHelper.cleanup();
	}

	@Override
	public boolean hasFailed() {
		return failed;
	}

	@Override
	public void flagFailed() {
		failed = true;
	}
}
