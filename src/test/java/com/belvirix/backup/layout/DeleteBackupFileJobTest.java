/*
 * Tests deleting a backup file from the restore file list on the SD card location, tapped through
 * the real screens under Robolectric. Two files with distinct modification times are written
 * before the home screen starts, and the restore list is reached through the location chooser. One
 * row is long-pressed, then Delete and the confirmation are tapped. The test then checks the file
 * system, the list rows and the last alert dialog. The restore list's dialogs are built by calling
 * its two-argument onCreateDialog directly, since Robolectric's showDialog does not reach that
 * override.
 */
package com.belvirix.backup.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import com.belvirix.backup.R;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationType;

import host.StartApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** A backup file on the SD card is deleted from the restore file list (long-press, Delete, confirm). */
@RunWith(RobolectricTestRunner.class)
public class DeleteBackupFileJobTest {

	@Test
	public void longPressDeleteRemovesTheFileAndItsRowOnly() throws Exception {
		StartApp.setUpDevice();
		// Robolectric's registerStats takes the path and its total, free and available block
		// counts, so free-space checks on /data pass.
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000); // room on the device to work in
		File folder = new File(Environment.getExternalStorageDirectory(), "BelvirixBackup");
		// Each file gets its own modification time, and the row to long-press is later picked by
		// its name, so the test does not depend on which row the list puts first.
		File old = write(folder, "old.sbf", 1000000000000L);
		File keep = write(folder, "keep.sbf", 1100000000000L);
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);
		while (shadowOf(home).getNextStartedActivity() != null)
			; // the screens the start opened

		home.findViewById(R.id.home_restore).performClick();
		Activity locations = StartApp.open(home);
		ListView choices = (ListView) locations.findViewById(R.id.location_selection_list);
		// Any row of type FilesystemSdCard is clicked, with its position also passed as the item
		// id; the next screen opened is then read as the restore file list.
		for (int i = 0; i < choices.getCount(); i++)
			if (((IOperationLocation) choices.getItemAtPosition(i)).getType() == OperationLocationType.FilesystemSdCard)
				choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
		RestoreFileListActivity files = (RestoreFileListActivity) StartApp.open(locations);
		ListView list = (ListView) files.findViewById(R.id.file_list_list);
		// Both written files must be listed before anything is deleted, so a later count of one
		// can only come from the delete.
		assertEquals(2, list.getCount());

		// Display names here carry no ".sbf", as the assertion on "keep" below also requires.
		int row = name(list, 0).equals("old") ? 0 : 1;
		// The list's long-click listener is called directly with a freshly built row view, which
		// stands in for a real long press.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		// The first dialog is the row's option dialog; tapping Delete in it asks for another
		// dialog, which the next call builds as the confirmation.
		shownDialog(files).findViewById(R.id.btnDialogDeleteBackup).performClick();
		shownDialog(files).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle(files);

		assertFalse(old.exists());
		assertTrue(keep.exists());
		assertEquals(1, list.getCount()); // rows the list view was told of
		assertEquals("keep", name(list, 0));
		// A failed delete would leave its error text, with %filename% replaced by "old", as the
		// latest alert message.
		assertNotEquals(files.getString(R.string.delete_dialog_error_message).replace("%filename%", "old"),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/**
	 * mkdirs is called on every use, and it is harmless once the folder exists; the four bytes
	 * make each file non-empty.
	 */
	private static File write(File folder, String name, long modified) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		file.setLastModified(modified);
		return file;
	}

	/**
	 * The dialog the screen asked for last, built as Android builds it: Robolectric's showDialog calls
	 * onCreateDialog(int) and skips the onCreateDialog(int, Bundle) that the restore list overrides.
	 */
	private static AlertDialog shownDialog(RestoreFileListActivity files) {
		AlertDialog dialog = (AlertDialog) files.onCreateDialog(shadowOf(files).getLastShownDialogId(), null);
		// AlertDialog.getButton returns null until the dialog has been created, so show() must
		// come before any button is read.
		dialog.show();
		return dialog;
	}

	private static String name(ListView list, int position) {
		return ((ImageFileInfo) list.getAdapter().getItem(position)).getDisplayName();
	}
}
