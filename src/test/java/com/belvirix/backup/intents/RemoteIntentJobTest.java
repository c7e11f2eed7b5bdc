/*
 * Tests the remote-intent path by sending broadcasts inside the Robolectric app and reading back
 * what it broadcasts. Simple cases stop at the receiver. A valid request must start SpriteBackup
 * with no notification, while an invalid one must draw a single COMPLETION notification with a
 * failure code and start nothing. Full runs first start the app once on a test device. Each then
 * sends a request, builds and drives the launched activity until it finishes, and checks files,
 * content rows and the one COMPLETION answer. The send, notifications and assertCompletion helpers
 * are shared by the tests.
 */
package com.belvirix.backup.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.dropbox.DropboxLocationConfig;

import host.StartApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A BACKUP/RESTORE broadcast from another app goes to the manifest's BackupIntentReceiver; a valid one starts
 * SpriteBackup in remote mode, an invalid one is answered with a NOTIFICATION broadcast carrying the failure code.
 * The started SpriteBackup hands a backup or restore on to the progress screen and does a DELETE itself; each answers
 * with one COMPLETION broadcast, a run that fails before the engine starts included.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteIntentJobTest {
	/**
	 * Each test sends through, and reads back from, this application and its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void validRequestStartsTheRemoteBackup() {
		// As request builds it: version "1.1", location 2, and a data selection of 6 and 7.
		Intent request = request("com.belvirix.intent.action.RESTORE", "1.1", 2, 6, 7);
		request.putExtra("backup_file", "phone.sbf");
		send(request);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SpriteBackup.class.getName(), started.getComponent().getClassName());
		assertTrue(BackupIntentReader.isRemote(started));
		assertEquals("com.belvirix.intent.action.RESTORE", started.getAction());
		assertEquals("phone.sbf", started.getStringExtra("backup_file"));
		// A valid request gets no NOTIFICATION broadcast at all.
		assertTrue(notifications().isEmpty());
		// The started screen records its launch mode, so it does not count as a start from the main screen.
		Robolectric.buildActivity(SpriteBackup.class, started).create().start();
		assertEquals(BackupIntentReader.REMOTE_FLAG, app.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE).getString(SpriteBackup.LAUNCHMODE, ""));
	}

	@Test
	public void invalidRequestsAreAnsweredWithTheirFailureCode() {
		// Stores a token for that location and clears the active network, so every case below runs
		// with no connection available.
		new DropboxLocationConfig(app).setAuthToken("key", "secret");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Each case pairs a request with the failure code it must draw. Going down the list, they
		// vary a missing, a non-numeric and a "0" version, a missing location, locations 3 and 4,
		// an empty data selection, and a data selection holding 13.
		Object[][] cases = {
				{ request("com.belvirix.intent.action.BACKUP", null, 2, 6), 1 },
				{ request("com.belvirix.intent.action.BACKUP", "one", 2, 6), 1 },
				{ request("com.belvirix.intent.action.BACKUP", "0", 2, 6), 1 },
				{ request("com.belvirix.intent.action.BACKUP", "2", null, 6), 6 },
				{ request("com.belvirix.intent.action.BACKUP", "1.0", 3, 6), 7 },
				{ request("com.belvirix.intent.action.BACKUP", "1.0", 4, 6), 8 },
				{ request("com.belvirix.intent.action.BACKUP", "1.0", 2), 9 },
				{ request("com.belvirix.intent.action.BACKUP", "1.0", 2, 6, 13), 9 },
		};
		for (Object[] c : cases) {
			send((Intent) c[0]);
			List<Intent> sent = notifications();
			// The request's extras serve as the assertion message, so a failing case names itself.
			assertEquals(((Intent) c[0]).getExtras().toString(), 1, sent.size());
			assertTrue(sent.get(0).hasCategory("com.belvirix.intent.category.COMPLETION"));
			// Every invalid request answers operation_result 2, whatever its failure code.
			assertEquals(2, sent.get(0).getIntExtra("operation_result", 0));
			assertEquals(((Intent) c[0]).getExtras().toString(), c[1], sent.get(0).getIntExtra("failure_code", 0));
			// An invalid request starts no screen.
			assertNull(shadowOf(app).getNextStartedActivity());
			// Clears the recorded broadcasts so the next case counts only its own answer.
			shadowOf(app).clearBroadcastIntents();
		}
	}

	@Test
	public void requestVersionedWithTheAppsHelperIsAccepted() {
		// No intent_version extra is put here. setVersion then stamps version 1, and that must be
		// enough for the request to pass.
		Intent request = request("com.belvirix.intent.action.BACKUP", null, 2, 6);
		BackupIntentReader.setVersion(request, 1);
		send(request);

		assertTrue(BackupIntentReader.isRemote(shadowOf(app).getNextStartedActivity()));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void backupThenRestoreByIntentWritesTheFileAndBringsRowsBack() throws Exception {
		startedOnce();
		// One SMS row gives the backup something to save and the restore something to bring back.
		app.getContentResolver().insert(SMS, sms("5550101", "hello"));

		Intent backup = request("com.belvirix.intent.action.BACKUP", "1.1", 2, 7);
		backup.putExtra("backup_file", "phone.sbf");
		run(backup);
		// The named file lands under BelvirixBackup on external storage, with the .sbf name given.
		File file = new File(Environment.getExternalStorageDirectory(), "BelvirixBackup/phone.sbf");
		assertTrue(file.exists());
		assertCompletion(1, 0);
		// Besides the single COMPLETION, a BEGIN notification was broadcast during the run.
		assertTrue(categories().contains("com.belvirix.intent.category.BEGIN"));

		// All SMS rows are deleted, so the row read after the restore can only have come from the
		// file.
		app.getContentResolver().delete(SMS, null, null);
		Intent restore = request("com.belvirix.intent.action.RESTORE", "1.1", 2, 7);
		// Named without its extension, yet the restore must find phone.sbf.
		restore.putExtra("backup_file", "phone");
		run(restore);
		assertCompletion(1, 0);
		Cursor rows = app.getContentResolver().query(SMS, new String[] { "body" }, null, null, null);
		assertTrue(rows.moveToFirst());
		assertEquals("hello", rows.getString(0));
		rows.close();

		restore.putExtra("backup_file", "missing");
		run(restore);
		// A name with no file behind it answers result 2 with failure code 3.
		assertCompletion(2, 3);
	}

	@Test
	public void restoreOfAnEncryptedFileWithoutItsPasswordIsAnsweredOnce() throws Exception {
		startedOnce();
		app.getContentResolver().insert(SMS, sms("5550101", "hello"));
		Intent backup = request("com.belvirix.intent.action.BACKUP", "1.1", 2, 7);
		backup.putExtra("backup_file", "secret");
		backup.putExtra("encryption_password", "open sesame");
		run(backup);
		assertCompletion(1, 0);

		// No password: the restore can't start, and the answer is the app's own (the engine never ran).
		Intent restore = request("com.belvirix.intent.action.RESTORE", "1.1", 2, 7);
		restore.putExtra("backup_file", "secret");
		run(restore);
		// Result 2 with failure code 1, and assertCompletion holds it to exactly one COMPLETION.
		assertCompletion(2, 1);
	}

	@Test
	public void lastBackupProviderAnswersTheNewerOfTwoBackups() throws Exception {
		startedOnce();
		app.getContentResolver().insert(SMS, sms("5550101", "hello"));
		for (String name : new String[] { "first", "second" }) {
			Thread.sleep(1100); // the operation log keeps its times to the second
			Intent backup = request("com.belvirix.intent.action.BACKUP", "1.1", 2, 7);
			backup.putExtra("backup_file", name);
			run(backup);
		}

		// Written out in full because the SpriteBackup imported here is the screen class, not the
		// provider's.
		Cursor last = app.getContentResolver().query(com.belvirix.backup.provider.SpriteBackup.Status.CONTENT_URI, null, null, null, null);
		// Only one row, for the later backup, compared by canonical path.
		assertEquals(1, last.getCount());
		last.moveToFirst();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "BelvirixBackup/second.sbf").getCanonicalPath(),
				last.getString(last.getColumnIndexOrThrow("filename")));
		// The success column reads back as the string "1".
		assertEquals("1", last.getString(last.getColumnIndexOrThrow("success")));
		last.close();
	}

	@Test
	public void deleteByIntentRemovesTheNamedFileOnly() throws Exception {
		startedOnce();
		File folder = new File(Environment.getExternalStorageDirectory(), "BelvirixBackup");
		// Any four bytes do; the delete only needs files with these names.
		File old = write(folder, "old.sbf");
		File keep = write(folder, "keep.sbf");

		Intent delete = new Intent("com.belvirix.intent.action.DELETE");
		delete.putExtra("backup_file", "old");
		delete.putExtra("backup_location", 2);
		// Only a name and a location are given, with no version or data selection; "old" without
		// its extension removes old.sbf.
		run(delete);
		assertFalse(old.exists());
		assertTrue(keep.exists());
		assertCompletion(1, 0);

		// The same request again: the file is gone now, so it answers result 2 with failure code
		// 3.
		run(delete);
		assertCompletion(2, 3);
		// Location 9, with a file that does exist, answers failure code 6 and leaves the file in
		// place.
		delete.putExtra("backup_location", 9);
		delete.putExtra("backup_file", "keep");
		run(delete);
		assertCompletion(2, 6);
		assertTrue(keep.exists());
	}

	private static final Uri SMS = Uri.parse("content://sms");

	/** The device, and the app started once by its user (EULA accepted). */
	private void startedOnce() throws Exception {
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000); // room on the device to work in
		StartApp.drive(Robolectric.buildActivity(SpriteBackup.class).setup().get(), true);
		// Drains every activity the first start recorded, so that run later reads the remote
		// launch as the next one.
		while (shadowOf(app).getNextStartedActivity() != null)
			; // the screens the start opened
	}

	/** Sends the request as a calling app does and runs what it starts until the started screen finishes. */
	private void run(Intent request) throws Exception {
		// Clears earlier broadcasts so assertCompletion and categories see only this run's.
		shadowOf(app).clearBroadcastIntents();
		send(new Intent(request)); // the receiver turns the intent it is given into the launch
		// The receiver's launch of SpriteBackup is recorded, not run; the test builds the screen
		// with that intent.
		Intent started = shadowOf(app).getNextStartedActivity();
		Activity remote = Robolectric.buildActivity(SpriteBackup.class, started).setup().get();
		StartApp.drive(remote, true);
		// A remote run ends by finishing the launched screen.
		assertTrue(remote.isFinishing());
	}

	/**
	 * Because getIntExtra defaults to 0, a missing failure_code reads as 0.
	 */
	private void assertCompletion(int result, int failureCode) {
		List<Intent> completions = new ArrayList<Intent>();
		for (Intent intent : notifications())
			if (intent.hasCategory("com.belvirix.intent.category.COMPLETION"))
				completions.add(intent);
		// Exactly one COMPLETION per run, however the run ended.
		assertEquals(1, completions.size());
		assertEquals(result, completions.get(0).getIntExtra("operation_result", 0));
		assertEquals(failureCode, completions.get(0).getIntExtra("failure_code", 0));
	}

	private List<String> categories() {
		List<String> categories = new ArrayList<String>();
		for (Intent intent : notifications())
			categories.addAll(intent.getCategories());
		return categories;
	}

	private static ContentValues sms(String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", 1);
		return values;
	}

	private static File write(File folder, String name) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		return file;
	}

	/**
	 * Version and location are put only when not null, so a null leaves that extra out.
	 * data_selection is always put, and passing no trailing arguments gives an empty list, as in
	 * the case expecting code 9.
	 */
	private static Intent request(String action, String version, Integer location, Integer... data) {
		Intent intent = new Intent(action);
		if (version != null) intent.putExtra("intent_version", version);
		if (location != null) intent.putExtra("backup_location", location);
		intent.putIntegerArrayListExtra("data_selection", new ArrayList<Integer>(Arrays.asList(data)));
		return intent;
	}

	private void send(Intent intent) {
		// The broadcast is only queued here; idling the main looper delivers it, and runs what the
		// receiver posts, before the caller asserts.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Intent> notifications() {
		List<Intent> sent = new ArrayList<Intent>();
		// Keeps only the app's answers, picked by the NOTIFICATION action out of every broadcast
		// sent so far.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ("com.belvirix.intent.action.NOTIFICATION".equals(intent.getAction()))
				sent.add(intent);
		return sent;
	}
}
