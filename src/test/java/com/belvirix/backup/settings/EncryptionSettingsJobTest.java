/*
 * Runs two settings flows against a device set up by StartApp. First, encryption is turned on
 * through SecurityPreferencesActivity's password dialog. A mismatched confirmation is refused and
 * stores nothing. After the screen restarts, matching entries store the password. Then one SMS is
 * backed up to the SD card by calling the operation context and OperationBackupProgress in the
 * order the app uses. The test checks that the written image opens only with the stored password
 * and salt. The second test enters 150 as the number of backups to keep and expects the
 * out-of-range message, with the stored level left at 1.
 */
package com.belvirix.backup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Injector;
import com.belvirix.backup.R;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.engine.OperationProgressEventArgs;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.IOperationLocationComplete;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystemSdCard;
import com.belvirix.backup.progress.OperationBackupProgress;
import com.belvirix.guice.GuiceApplication;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;

import host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Security settings: encryption is turned on with a password on the preference screen (a
 * differing confirmation is refused first), and the next backup to the SD card is encrypted with that
 * stored password. Schedule settings: a number of backups to keep out of 1..100 is refused and not stored.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionSettingsJobTest {
	/**
	 * Written only by the completion callback passed to startOperation, and read after settle.
	 */
	private OperationResult result;

	@Test
	public void enablingEncryptionWithPasswordEncryptsNextBackup() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.setUpDevice();
		// Puts one message on the device, so the SMS category has something to back up.
		app.getContentResolver().insert(Uri.parse("content://sms"), sms("hello"));
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);
		EncryptionManager encryption = new EncryptionManager(app);

		SecurityPreferencesActivity screen = Robolectric.buildActivity(SecurityPreferencesActivity.class).setup().get();
		ListView list = screen.getListView();
		int row = 0;
		// Uses the first CheckBoxPreference row on the screen as the encryption switch.
		while (!(list.getItemAtPosition(row) instanceof android.preference.CheckBoxPreference))
			row++;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The two entries differ, so the dialog must refuse them and leave no password stored.
		enterPasswords("open sesame", "open sesamy");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.encryption_passwords_different), String.valueOf(shadowOf(refused).getMessage()));
		assertFalse(encryption.isPasswordSet());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the refusal must also leave encryption off, not only the password unset.
		assertFalse(encryption.isPasswordEncryptionEnabled());

		// The screen restarts and asks again, with what was typed.
		Robolectric.buildActivity(SecurityPreferencesActivity.class).setup();
		enterPasswords("open sesame", "open sesame");
		assertTrue(encryption.isPasswordEncryptionEnabled());
		assertEquals("open sesame", encryption.getPassword());

		// The next backup to the SD card, as the progress screen starts it.
		Injector injector = ((GuiceApplication) app).getInjector();
		IOperationContext operation = injector.getInstance(IOperationContext.class);
		OperationLocationFilesystemSdCard sdCard = injector.getInstance(OperationLocationFilesystemSdCard.class);
		// The calls keep the app's order: pick the operation, then the location, wait, then
		// initialise the image, build the index, and wait again before reading it.
		operation.operationChoosen(OperationType.Backup);
		operation.locationChoosen(sdCard, new IOperationLocationComplete() {
			public void complete() {
			}

			public void failed(Throwable ex) {
			}

			public void cancelled() {
			}
		});
		// Choosing a location completes asynchronously, so settle is needed before the image is
		// initialised.
		StartApp.settle(home);
		operation.initialiseBackup(ImageFileInfo.createNew("secret", false));
		operation.buildIndex(new IIndexComplete() {
			public void indexComplete(Index built) {
			}

			public void indexFailed(Throwable ex) {
			}
		});
		StartApp.settle(home);
		for (CategoryIndexItem item : operation.getCurrentIndex())
			item.setSelected(item.getCategory() == Category.Sms);
		injector.getInstance(OperationBackupProgress.class).startOperation(app, operation,
				injector.getInstance(IOperationAuditManager.class), true, new OperationProgressEvent() {
					public void handle(OperationProgressEventArgs args) {
					}
				}, new OperationCompleteEvent() {
					public void handle(OperationResult done) {
						result = done;
					}
				});
		StartApp.settle(home);
		// If the completion callback never ran, result is still null and this line fails.
		assertEquals(OperationResult.Status.Success, result.getStatus());

		ImageFileInfo written = null;
		// If several entries are named "secret", the loop keeps the last one.
		for (ImageFileInfo entry : sdCard.getAllEntries())
			if (entry.getDisplayName().equals("secret"))
				written = entry;
		assertTrue(written.isEncryptedWithPassword());
		// The refused confirmation must not open the image, but the stored password must.
		assertFalse(sdCard.checkPassword(written, encryption.getSalt(), "open sesamy"));
		assertTrue(sdCard.checkPassword(written, encryption.getSalt(), encryption.getPassword()));
	}

	@Test
	public void keepingANumberOfBackupsOutOfRangeIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.setUpDevice();
		StartApp.drive(Robolectric.buildActivity(SpriteBackup.class).setup().get(), true);
		SchedulePreferencesActivity screen = Robolectric.buildActivity(SchedulePreferencesActivity.class).setup().get();
		ListView list = screen.getListView();
		// Row 0 is the category header, so row 1 is the number-to-keep preference.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // under the category row
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) picker.findViewById(R.id.timepicker_input)).setText("150");
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(screen.getString(R.string.prefs_schedule_dialog_invalid_number),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The stored purge level is still 1, so the refused value was never written.
		assertEquals(1, new PurgeManager(app).getPurgeLevel());
	}

	/** Types both entries into the password dialog that is showing and presses OK. */
	private static void enterPasswords(String password, String confirm) {
		// Acts on the dialog that is showing now. The main looper is idled afterwards so the
		// click's effects are delivered.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.txtPassword)).setText(password);
		((TextView) dialog.findViewById(R.id.txtPasswordConfirm)).setText(confirm);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ContentValues sms(String body) {
		// Only address, body and type are given, and type is 1.
		ContentValues values = new ContentValues();
		values.put("address", "5550101");
		values.put("body", body);
		values.put("type", 1);
		return values;
	}
}
