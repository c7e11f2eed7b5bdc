package com.belvirix.backup.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.layout.BackupFileListActivity;
import com.belvirix.backup.layout.LocationSelectionActivity;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.guice.GuiceApplication;

import host.StartApp;
import server.DriveServer;
import server.DropboxServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * An online location is chosen from the location list, which signs in to it; contacts
 * and SMS are backed up to it (through the upload queue), the backup is listed, and restoring it brings the emptied
 * rows back. KT Cloud and Google Drive restore from the local copy that the app keeps of an upload (reading through the
 * online provider's pipe needs the host's ParcelFileDescriptor.createPipe); Dropbox's restore downloads the file.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineLocationJobsTest {
	private static final Uri RAW_CONTACTS = Uri.parse("content://com.android.contacts/raw_contacts");
	private static final Uri DATA = Uri.parse("content://com.android.contacts/data");
	private static final Uri SMS = Uri.parse("content://sms");
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private static DriveServer drive;
	private static DropboxServer dropbox;

	/** The replacement servers, and the settings that point the clients at them, before the app starts. */
	@BeforeClass
	public static void startServers() throws Exception {
		drive = new DriveServer();
		System.setProperty("googledrive.root.url", drive.rootUrl());
		dropbox = new DropboxServer();
		System.setProperty("dropbox.server", dropbox.address());
	}

	@AfterClass
	public static void stopServers() {
		System.clearProperty("googledrive.root.url");
		System.clearProperty("dropbox.server");
		drive.stop();
		dropbox.stop();
	}

	@Test
	public void ktCloudSignsInBacksUpListsAndRestores() throws Exception {
		System.setProperty("ktcloud.storage.dir", StartApp.emptyFolder("target/ktcloud-job-test").getPath());
		Activity home = start();
		Activity files = StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.KTCloud));
		backUp(files);
		awaitListing("ktcloud");
		restore(home, OperationLocationType.KTCloud, "mine");
	}

	@Test
	public void googleDriveSignsInBacksUpListsAndRestores() throws Exception {
		Activity home = start();
		// A tap with no Google account on the device fails, and the user leaves the list.
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		ActivityController<LocationSelectionActivity> failed = Robolectric.buildActivity(
				LocationSelectionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		StartApp.chooseLocation(failed.get(), OperationLocationType.GoogleDrive);
		failed.pause().stop().destroy();
		// With the account added, one tap in a new list: the account is handed to the location in the background; once
		// it is set up with its token, the location's file list opens, once, and the list that was left opens nothing.
		shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
		home.findViewById(R.id.home_backup).performClick();
		Activity locations = StartApp.open(home);
		Intent before = shadowOf(locations).peekNextStartedActivity();
		StartApp.chooseLocation(locations, OperationLocationType.GoogleDrive);
		for (long end = System.currentTimeMillis() + 30000; shadowOf(locations).peekNextStartedActivity() == before
				&& System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		Activity files = StartApp.open(locations);
		assertTrue("no file list after one tap", files instanceof BackupFileListActivity);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame("a second screen was opened", before, shadowOf(locations).peekNextStartedActivity());
		backUp(files);
		awaitListing("googledrive");
		restore(home, OperationLocationType.GoogleDrive, "mine");
	}

	@Test
	public void dropboxSignsInBacksUpListsAndRestores() throws Exception {
		Activity home = start();
		// Dropbox's sign-in screen comes over the location list and goes: the list pauses and resumes.
		ActivityController<LocationSelectionActivity> locations = Robolectric.buildActivity(
				LocationSelectionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		StartApp.chooseLocation(locations.get(), OperationLocationType.Dropbox);
		locations.pause().resume();
		backUp(StartApp.open(locations.get()));
		moveToScheduled("mine.sbf");
		StartApp.emptyFolder(app.getExternalCacheDir().getPath()); // without the upload's local copy, restore downloads it
		restore(home, OperationLocationType.Dropbox, "[Scheduled]");
		IOperationLocation dropboxLocation = ((GuiceApplication) app).getInjector().getInstance(IOperationLocationManager.class)
				.getLocation(OperationLocationType.Dropbox);
		dropboxLocation.beginSession();
		assertEquals("mine", dropboxLocation.getAllEntries().get(0).getDisplayName());
		dropboxLocation.endSession();
	}

	/** Moves a backup into the Scheduled folder, where scheduled backups are uploaded, through the server's API. */
	private void moveToScheduled(String name) throws Exception {
		String api = "http://" + dropbox.address() + "/1/";
		byte[] data;
		try (InputStream in = new URL(api + "files/dropbox/Sprite%20Backup/" + name).openStream()) {
			data = in.readAllBytes();
		}
		HttpURLConnection put = (HttpURLConnection) new URL(api + "files_put/dropbox/Sprite%20Backup/Scheduled/" + name).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(data);
		assertEquals(200, put.getResponseCode());
		HttpURLConnection delete = (HttpURLConnection) new URL(api + "fileops/delete").openConnection();
		delete.setDoOutput(true);
		delete.getOutputStream().write(("path=" + URLEncoder.encode("/Sprite Backup/" + name, "UTF-8")).getBytes("UTF-8"));
		assertEquals(200, delete.getResponseCode());
	}

	/** A Dropbox account without room for the backup: the upload ends as "no space" (419), not as an unknown failure. */
	@Test
	public void dropboxWithoutRoomEndsAsNoSpace() throws Exception {
		Activity home = start();
		ActivityController<LocationSelectionActivity> locations = Robolectric.buildActivity(
				LocationSelectionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		StartApp.chooseLocation(locations.get(), OperationLocationType.Dropbox);
		locations.pause().resume();
		dropbox.quota = 0;
		try {
			StartApp.newBackup(StartApp.open(locations.get()), "mine", Category.Sms);
			assertEquals(419, StartApp.runUploads());
		} finally {
			dropbox.quota = 2L << 30;
		}
	}

	private Activity start() throws Exception {
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
		StartApp.connectWifi();
		resolver.insert(RAW_CONTACTS, StartApp.values("account_name", "phone", "account_type", "local", "deleted", 0));
		resolver.insert(DATA, StartApp.values("raw_contact_id", 1, "mimetype", "vnd.android.cursor.item/name", "data1", "Ada Lovelace"));
		resolver.insert(SMS, StartApp.values("address", "5550101", "body", "hello", "type", 1));
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);
		home.findViewById(R.id.home_backup).performClick();
		return home;
	}

	/** New backup "mine" of contacts and SMS from the location's file list, then the upload queue runs. */
	private void backUp(Activity files) throws Exception {
		StartApp.newBackup(files, "mine", Category.Contacts, Category.Sms);
		assertEquals(200, StartApp.runUploads());
	}

	/** Empties the rows, then restores the one backup from the location, which its list shows as listed. */
	private void restore(Activity home, OperationLocationType type, String listed) throws Exception {
		resolver.delete(RAW_CONTACTS, null, null);
		resolver.delete(DATA, null, null);
		resolver.delete(SMS, null, null);
		home.findViewById(R.id.home_restore).performClick();
		Activity files = StartApp.open(StartApp.chooseLocation(StartApp.open(home), type));
		assertTrue(StartApp.show(files, "restore-files").contains(listed));
		Activity complete = StartApp.restoreFirst(files);
		assertEquals(complete.getString(R.string.operation_complete_restore_title),
				StartApp.show(complete, "complete").get(1));
		assertEquals("Ada Lovelace", column(DATA, "data1"));
		assertEquals("hello", column(SMS, "body"));
	}

	/** The online provider keeps a location's file list for 30 s: waits until it lists the upload. */
	private void awaitListing(String tag) throws Exception {
		Uri uri = com.belvirix.android.online.OnlineContract.Location.buildFilesUri(tag);
		for (long end = System.currentTimeMillis() + 45000; System.currentTimeMillis() < end; Thread.sleep(1000)) {
			Cursor listed = resolver.query(uri, null, null, null, null);
			int count = listed.getCount();
			listed.close();
			if (count > 0)
				return;
		}
	}

	private String column(Uri uri, String column) {
		StringBuilder values = new StringBuilder();
		Cursor cursor = resolver.query(uri, new String[] { column }, null, null, null);
		while (cursor.moveToNext())
			values.append(values.length() > 0 ? "," : "").append(cursor.getString(0));
		cursor.close();
		return values.toString();
	}
}
