package com.belvirix.backup.locations;

import android.content.Context;
import android.widget.EditText;

/**
 * Loads and saves the backup file name (and its selection) that the location screen shows.
 */
public interface IBackupLocationHelper {
	void loadSettings(Context context, EditText fileNameEditText);

	void saveSettings(Context context, String filename, int selectionStart, int selectionEnd);
}
