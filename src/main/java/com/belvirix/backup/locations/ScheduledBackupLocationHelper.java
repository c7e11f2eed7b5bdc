/*
 * Stores and restores the file name used for scheduled backups, plus the text selection inside it,
 * in a private preferences file that loadSettings and saveSettings share by name and keys.
 */
package com.belvirix.backup.locations;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.backup.R;

public class ScheduledBackupLocationHelper implements IBackupLocationHelper {
	@Override
	public void loadSettings(Context context, EditText fileNameEditText) {
		SharedPreferences preferences = context.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
		String defaultBackupName = preferences.getString("scheduled-backup-filename", null);
		
		if (defaultBackupName != null) {
			fileNameEditText.setText(defaultBackupName, TextView.BufferType.EDITABLE);
			int selectionStart = preferences.getInt("scheduled-selection-start", -1);
			int selectionEnd = preferences.getInt("scheduled-selection-end", -1);

			// A stored -1 in either bound means no selection is restored and the field's selection
			// is left untouched.
			if (selectionStart != -1 && selectionEnd != -1) {
				fileNameEditText.setSelection(selectionStart, selectionEnd);
			}
		} else {
			// With no saved name, the default name is shown without applying any stored selection.
			fileNameEditText.setText(context.getString(R.string.schedule_default_file_name));
		}
	}

	@Override
	public void saveSettings(Context context, String filename, int selectionStart, int selectionEnd) {
		SharedPreferences.Editor editor = context.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE).edit();
		editor.putString("scheduled-backup-filename", filename);
		editor.putInt("scheduled-selection-start", selectionStart);
		editor.putInt("scheduled-selection-end", selectionEnd);
		// commit writes synchronously, so a following loadSettings sees the new values.
		editor.commit();
	}
}
