/*
 * Backup entry of the location picker: supplies the backup title and subtitle strings and, when
 * chosen, opens the backup file list screen.
 */
package com.belvirix.backup.locations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvirix.backup.R;
import com.belvirix.backup.layout.BackupFileListActivity;

public class BackupLocationSelection implements ILocation {
	@Override
	public String getSubtitle(Context context) {
		return context.getString(R.string.location_selection_subtitle_backup);
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.location_selection_title_backup);
	}

	@Override
	public void showFiles(Activity activity) {
		// Plain launch from the caller; no extras are passed and no result is awaited.
		Intent intent = new Intent(activity, BackupFileListActivity.class);
		activity.startActivity(intent);
	}
}
