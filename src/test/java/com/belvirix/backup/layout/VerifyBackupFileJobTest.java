package com.belvirix.backup.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationType;

import host.StartApp;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 10: a backup file is verified from the restore file list (long press, Verify): a sound file is
 * reported good, a truncated copy of it bad.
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


	/** Long-presses the file's row, taps Verify and returns the message of the result dialog. */
	private static String verify(RestoreFileListActivity files, String name) throws Exception {
		ListView list = (ListView) files.findViewById(R.id.file_list_list);
		int row = 0;
		while (!((ImageFileInfo) list.getItemAtPosition(row)).getDisplayName().equals(name))
			row++;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		shownDialog(files).findViewById(R.id.btnDialogReplaceBackup).performClick();
		StartApp.settle(files);
		return String.valueOf(shadowOf(shownDialog(files)).getMessage());
	}

	/**
	 * The dialog the screen asked for last, built as Android builds it: Robolectric's showDialog calls
	 * onCreateDialog(int) and skips the onCreateDialog(int, Bundle) that the restore list overrides.
	 */
	private static AlertDialog shownDialog(RestoreFileListActivity files) {
		AlertDialog dialog = (AlertDialog) files.onCreateDialog(shadowOf(files).getLastShownDialogId(), null);
		dialog.show();
		return dialog;
	}
}
