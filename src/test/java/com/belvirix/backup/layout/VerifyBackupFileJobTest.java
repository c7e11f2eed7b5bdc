package com.belvirix.backup.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.settings.EncryptionManager;

import host.StartApp;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * A backup file is verified from the restore file list (long press, Verify): a sound file is
 * reported good, a truncated copy of it bad; a password cancelled at the Verify of an encrypted file is
 * gone at the next Verify.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyBackupFileJobTest {

	@Test
	public void verifyReportsASoundFileGoodAndATruncatedOneBad() throws Exception {
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000); // room on the device to work in
		ContentValues sms = new ContentValues();
		sms.put("address", "5550101");
		sms.put("body", "hello");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), sms);
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);

		home.findViewById(R.id.home_backup).performClick();
		Activity files = StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.FilesystemSdCard));
		StartApp.newBackup(files, "sound", Category.Sms);
		File sound = new File(Environment.getExternalStorageDirectory(), "BelvirixBackup/sound.sbf");
		byte[] bytes = Files.readAllBytes(sound.toPath());
		Files.write(new File(sound.getParentFile(), "damaged.sbf").toPath(), Arrays.copyOf(bytes, bytes.length / 2));

		home.findViewById(R.id.home_restore).performClick();
		RestoreFileListActivity restore = (RestoreFileListActivity) StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.FilesystemSdCard));
		assertEquals("Your backup file is good!", verify(restore, "sound"));
		assertEquals("Your backup file is corrupted", verify(restore, "damaged"));
	}


	@Test
	public void cancelledPasswordIsNotOfferedAtTheNextVerify() throws Exception {
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000); // room on the device to work in
		EncryptionManager encryption = new EncryptionManager(RuntimeEnvironment.getApplication());
		encryption.enableEncryption(null, true);
		encryption.setPassword("open sesame", "open sesame");
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);
		home.findViewById(R.id.home_backup).performClick();
		StartApp.newBackup(StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.FilesystemSdCard)), "secret", Category.Sms);

		home.findViewById(R.id.home_restore).performClick();
		RestoreFileListActivity restore = (RestoreFileListActivity) StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.FilesystemSdCard));
		AlertDialog password = tapVerify(restore, "secret");
		((EditText) password.findViewById(R.id.dialog_enter_password_password)).setText("wrong");
		password.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartApp.settle(restore);
		password = tapVerify(restore, "secret");
		assertEquals("", ((EditText) password.findViewById(R.id.dialog_enter_password_password)).getText().toString());
	}

	/** Long-presses the file's row, taps Verify and returns the message of the result dialog. */
	private static String verify(RestoreFileListActivity files, String name) throws Exception {
		tapVerify(files, name);
		return String.valueOf(shadowOf(shownDialog(files)).getMessage());
	}

	/** Long-presses the file's row, taps Verify and returns the dialog shown then. */
	private static AlertDialog tapVerify(RestoreFileListActivity files, String name) throws Exception {
		ListView list = (ListView) files.findViewById(R.id.file_list_list);
		int row = 0;
		while (!((ImageFileInfo) list.getItemAtPosition(row)).getDisplayName().equals(name))
			row++;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		shownDialog(files).findViewById(R.id.btnDialogReplaceBackup).performClick();
		StartApp.settle(files);
		return shownDialog(files);
	}

	/**
	 * The dialog the screen asked for last, built and kept as Android keeps it until the screen removes it:
	 * Robolectric's showDialog calls onCreateDialog(int) and skips the onCreateDialog(int, Bundle) that the restore
	 * list overrides, so the list's own dialogs (the password for Verify) are kept here in Robolectric's place.
	 */
	private static AlertDialog shownDialog(RestoreFileListActivity files) {
		int id = shadowOf(files).getLastShownDialogId();
		Map<Integer, Dialog> kept = ReflectionHelpers.getField(shadowOf(files), "dialogForId");
		AlertDialog dialog = id == PASSWORD_FOR_VERIFICATION && kept.containsKey(id) ? (AlertDialog) kept.get(id)
				: (AlertDialog) files.onCreateDialog(id, null);
		if (id == PASSWORD_FOR_VERIFICATION)
			kept.put(id, dialog);
		dialog.show();
		return dialog;
	}

	/** RestoreFileListActivity.DIALOG_PASSWORD_FOR_VERIFICATION. */
	private static final int PASSWORD_FOR_VERIFICATION = 13;
}
