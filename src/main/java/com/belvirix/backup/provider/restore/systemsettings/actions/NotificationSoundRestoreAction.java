/*
 * Restores a sound URI setting, bound for both the notification_sound and ringtone keys, after
 * checking that the URI still resolves on this device. setValue parses the value and queries it
 * through the ContentResolver; if at least one row comes back, it hands the value unchanged to the
 * base class. Otherwise it writes a substitute that points at the first row of the internal audio
 * table straight into Settings.System under the same name.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

import java.util.logging.Logger;

public class NotificationSoundRestoreAction extends
		SystemSettingRestoreActionBase {

	public static final String NAME = "notification_sound";
	/**
	 * Second key for this same class, so one action type restores both the notification sound and
	 * the ringtone.
	 */
	public static final String NAME_RINGTONE = "ringtone";

	private static Logger logger = Logger
			.getLogger(NotificationSoundRestoreAction.class.getName());

	@Inject
	public NotificationSoundRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void setValue(String name, String value) {

		// A null value is logged and skipped, so the setting keeps its current value.
		if (value == null) {
			NotificationSoundRestoreAction.logger
					.fine("Null setValue for NotificationSound");
			return;
		}

		Uri mediauri;

		try {
			mediauri = Uri.parse(value);
		} catch (Exception ex) {
			NotificationSoundRestoreAction.logger
					.fine("Exception in uri parser for NotificationSound");
			return;
		}

		if (mediauri == null) {

			NotificationSoundRestoreAction.logger
					.fine("Null setValue for NotificationSound");

		} else {

			boolean founduri = false;
			ContentResolver resolver = this.context.getContentResolver();
			Cursor c = resolver.query(mediauri, null, null, null, null);

			// A null cursor and an empty cursor both leave founduri false and lead to the
			// fallback.
			if (c != null) {

				if (c.moveToFirst()) {
					founduri = true;
				}

				c.close();
			}

			if (founduri) {
				super.setValue(name, value);
			} else {

				// Fall back to the first internal audio file
				String _id = null;
				// No selection or sort order is given, so the substitute is whichever row the
				// provider returns first.
				c = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
						null, null, null, null);

				if (c != null) {

					if (c.moveToFirst()) {
						_id = c.getString(c.getColumnIndex("_id"));
					}

					c.close();
				}

				if (_id != null) {

					Settings.System.putString(this.context
							.getContentResolver(), name,
							"content://media/internal/audio/media/" + _id);

				} else {
					// With no internal audio at all, the setting is left unchanged.
					NotificationSoundRestoreAction.logger
							.fine("No internal audio found...");
				}

			}
		}

	}

}
