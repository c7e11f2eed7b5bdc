/*
 * Runs backup and restore end to end through the screens, with the SD card as the location.
 * Contacts, an SMS, a Home-screen favorite and a 30x20 wallpaper are seeded into the Robolectric
 * providers before the home screen starts. The backup must reach its completion screen and leave
 * its .sbf file somewhere under external storage. The restore test then empties those rows and
 * swaps in a 5x5 wallpaper, so every later assertion can only pass with data read back from the
 * backup. A second test checks that a backup named like the location's "scheduled" folder is still
 * written as a file.
 */
package com.belvirix.backup.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.location.OperationLocationType;

import host.StartApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Backup to the SD card and restore from it, tapped through the screens as a person does. */
@RunWith(RobolectricTestRunner.class)
public class ScreensBackupRestoreTest {
	private static final Uri RAW_CONTACTS = Uri.parse("content://com.android.contacts/raw_contacts");
	private static final Uri DATA = Uri.parse("content://com.android.contacts/data");
	private static final Uri SMS = Uri.parse("content://sms");
	private static final Uri FAVORITES = Uri.parse("content://com.android.launcher.settings/favorites");

	@Test
	public void backupToSdCardThenRestoreBringsRowsBack() throws Exception {
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000); // room on the device to work in
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The name row at DATA refers to raw_contact_id 1, the id the test expects for this single
		// raw contact.
		resolver.insert(RAW_CONTACTS, StartApp.values("account_name", "phone", "account_type", "local", "deleted", 0));
		resolver.insert(DATA, StartApp.values("raw_contact_id", 1, "mimetype", "vnd.android.cursor.item/name", "data1", "Ada Lovelace"));
		resolver.insert(SMS, StartApp.values("address", "5550101", "body", "hello", "type", 1));
		resolver.insert(FAVORITES, StartApp.values("title", "Clock", "intent", "#Intent;component=com.example.clock/.Clock;end", "itemType", 0, "container", -100));
		WallpaperManager wallpaper = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		// The size serves as the fingerprint: after the wallpaper is replaced by a 5x5 bitmap,
		// reading back "30x20" proves the restore wrote it.
		wallpaper.setBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);

		// Backup: SD card, new backup "mine", the default selection (Home included), run to the result screen.
		home.findViewById(R.id.home_backup).performClick();
		// Opens the location chooser, picks the SD card row, then opens the file list that this
		// choice started.
		Activity files = StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.FilesystemSdCard));
		Activity complete = StartApp.newBackup(files, "mine");
		assertEquals(complete.getString(R.string.operation_complete_backup_title), titleOf(complete));
		// The search is recursive because the folder the backup lands in under the card is not
		// fixed here.
		assertTrue(find(Environment.getExternalStorageDirectory(), "mine.sbf"));

		// Restore: empty the rows, SD card, the one file, continue, confirm the restore warning.
		resolver.delete(RAW_CONTACTS, null, null);
		resolver.delete(DATA, null, null);
		resolver.delete(SMS, null, null);
		resolver.delete(FAVORITES, null, null);
		wallpaper.setBitmap(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
		home.findViewById(R.id.home_restore).performClick();
		files = StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.FilesystemSdCard));
		complete = StartApp.restoreFirst(files);
		assertEquals(complete.getString(R.string.operation_complete_restore_title), titleOf(complete));
		// column joins every row with commas, so a duplicated restore would read "…,…" and fail;
		// exactly one matching row passes.
		assertEquals("Ada Lovelace", column(resolver, DATA, "data1"));
		assertEquals("hello", column(resolver, SMS, "body"));
		assertEquals("Clock", column(resolver, FAVORITES, "title"));
		Bitmap restored = shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals("30x20", restored.getWidth() + "x" + restored.getHeight());
	}

	@Test
	public void backupNamedAsAFolderOnTheCardIsWritten() throws Exception {
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000); // room on the device to work in
		RuntimeEnvironment.getApplication().getContentResolver().insert(SMS, StartApp.values("address", "5550101", "body", "hello", "type", 1));
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);

		// The SD card location keeps its scheduled backups in the folder "scheduled" beside the backups.
		home.findViewById(R.id.home_backup).performClick();
		Activity files = StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.FilesystemSdCard));
		// Only the SMS category is selected, which is enough to produce a file.
		Activity complete = StartApp.newBackup(files, "scheduled", Category.Sms);
		assertEquals(complete.getString(R.string.operation_complete_backup_title), titleOf(complete));
		// The search matches by exact file name, so only a file named "scheduled.sbf" satisfies
		// it; a folder named "scheduled" does not.
		assertTrue(find(Environment.getExternalStorageDirectory(), "scheduled.sbf"));
	}


	private static String titleOf(Activity complete) {
		return ((TextView) complete.findViewById(R.id.operation_complete_title)).getText().toString();
	}

	/**
	 * Depth-first search; && binds tighter than ||, so only directories are descended into.
	 */
	private static boolean find(File folder, String name) {
		// listFiles returns null for a non-directory or an unreadable path, which is treated as an
		// empty folder.
		File[] children = folder.listFiles();
		for (File child : children == null ? new File[0] : children)
			if (child.getName().equals(name) || child.isDirectory() && find(child, name))
				return true;
		return false;
	}

	private static String column(ContentResolver resolver, Uri uri, String column) {
		List<String> values = new ArrayList<String>();
		// A one-column projection lets getString(0) read that column; an empty table returns "".
		Cursor cursor = resolver.query(uri, new String[] { column }, null, null, null);
		while (cursor.moveToNext())
			values.add(cursor.getString(0));
		cursor.close();
		return String.join(",", values);
	}
}
