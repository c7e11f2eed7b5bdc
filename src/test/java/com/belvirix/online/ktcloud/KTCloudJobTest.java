package com.belvirix.online.ktcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belvirix.backup.R;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.guice.GuiceApplication;
import com.belvirix.online.service.UploadService;

import host.StartApp;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * KT Cloud: signing in while the upload service runs, then a backup uploaded through the queue; and a backup
 * restored from KT Cloud through the online provider once the local cache is gone, then kept when a backup over it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class KTCloudJobTest {
	private static final Uri SMS = Uri.parse("content://sms");
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity home;
	private File kt;
	private long listed;

	@Before
	public void setUp() throws Exception {
		kt = StartApp.emptyFolder("target/ktcloud-test");
		System.setProperty("ktcloud.storage.dir", kt.getPath());
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
		StartApp.connectWifi();
		ContentValues sms = new ContentValues();
		sms.put("address", "5550101");
		sms.put("body", "hello");
		sms.put("type", 1);
		app.getContentResolver().insert(SMS, sms);
		home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);
	}

	@Test
	public void uploadQueuedWhileTheServiceRunsCompletes() throws Exception {
		Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
		backUp();
		assertEquals(200, StartApp.uploadStatus());
		assertTrue("no backup in the KT account", new File(kt, "files/\uc6f9 \ud3f4\ub354/Backup/mine.sbf").length() > 0);
	}

	@Test
	public void restoreFromKTCloudWithTheCacheEmptied() throws Exception {
		backUp();
		assertEquals(200, StartApp.runUploads());

		// The location keeps the file list it gave the backup screen for 30 seconds.
		Thread.sleep(Math.max(0, listed + 31000 - System.currentTimeMillis()));
		// The user clears the app's cache, and the messages go.
		StartApp.emptyFolder(app.getExternalCacheDir().getPath());
		app.getContentResolver().delete(SMS, null, null);

		home.findViewById(R.id.home_restore).performClick();
		Activity files = StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.KTCloud));
		StartApp.restoreFirst(files);
		Cursor sms = app.getContentResolver().query(SMS, new String[] { "body" }, null, null, null);
		assertTrue("nothing restored", sms.moveToFirst());
		assertEquals("hello", sms.getString(0));
		sms.close();

		// A new backup over "mine" that fails leaves "mine" in the account.
		IOperationLocation location = ((GuiceApplication) app).getInjector().getInstance(IOperationLocationManager.class)
				.getLocation(OperationLocationType.KTCloud);
		location.beginSession();
		ImageFileInfo mine = location.getAllEntries().get(0);
		location.initialiseBackup(mine);
		location.backupComplete(mine, OperationResult.Status.Failed);
		location.endSession();
		assertTrue(new File(kt, "files/\uc6f9 \ud3f4\ub354/Backup/mine.sbf").exists());
	}

	/** Home > Backup > KT Cloud, which signs in from the location list; the messages are backed up as "mine". */
	private void backUp() throws Exception {
		home.findViewById(R.id.home_backup).performClick();
		listed = System.currentTimeMillis();
		Activity files = StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.KTCloud));
		StartApp.newBackup(files, "mine", Category.Sms);
	}
}
