/*
 * Maps an entry type found in the reboot data directory to the action that replays it, giving each
 * action it creates the same context, RebootManager and LauncherMappings.
 */
package com.belvirix.backup.engine.reboot;

import android.content.Context;

import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.mapping.LauncherMappings;

public class PostRebootActionFactory {
	private Context context;
	private RebootManager rebootManager;
	private LauncherMappings launcherMappings;

	public PostRebootActionFactory(Context context, RebootManager rebootManager, LauncherMappings launcherMappings) {
		this.context = context;
		this.rebootManager = rebootManager;
		this.launcherMappings = launcherMappings;
	}

	PostRebootAction createRebootAction(EntryType entryType) {
		switch (entryType) {
			case LauncherFavoritesLegacy:
			case LauncherFavoritesNew:
				return new LauncherFavouritesPostRebootAction(context, entryType, rebootManager, launcherMappings);
			// Any other type throws IllegalStateException, which escapes getPendingActions and so
			// the service's handleMessage before any action runs.
			default:
				throw new IllegalStateException("No reboot action defined for entryType " + entryType);
		}
	}
}
