package com.belvirix.online.ktcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.belvirix.android.ktcloud.KTCloudClient;
import com.belvirix.android.ktcloud.model.UserInfo;
import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.categories.DataCategory;
import com.belvirix.online.service.UploadService;

import host.BlockingPipeShadow;
import host.StartApp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * KT Cloud: signing in while the upload service runs, then a backup uploaded through the queue (job 19 with job
 * 24's sign-in); and a backup restored from KT Cloud through the online provider once the local cache is gone.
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
		kt = new File("target/ktcloud-test").getAbsoluteFile();
		if (kt.exists())
			try (Stream<Path> old = Files.walk(kt.toPath())) {
				old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		System.setProperty("ktcloud.storage.dir", kt.getPath());
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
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
		home.findViewById(R.id.home_backup).performClick();
		Activity locations = StartApp.open(home);
		signIn(locations);
		backUp(locations);
		assertEquals(200, uploadStatus());
		assertTrue("no backup in the KT account", new File(kt, "files/\uc6f9 \ud3f4\ub354/Backup/mine.sbf").length() > 0);
	}

	@Test
	@Config(shadows = BlockingPipeShadow.class)
	public void restoreFromKTCloudWithTheCacheEmptied() throws Exception {
		home.findViewById(R.id.home_backup).performClick();
		Activity locations = StartApp.open(home);
		signIn(locations);
		backUp(locations);
		// The upload provider asked for the upload service; start it as the system would.
		Intent service = null;
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;)
			if (UploadService.class.getName().equals(next.getComponent().getClassName()))
				service = next;
		assertNotNull("upload service not started", service);
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		assertEquals(200, uploadStatus());

		// The location keeps the file list it gave the backup screen for 30 seconds.
		Thread.sleep(Math.max(0, listed + 31000 - System.currentTimeMillis()));
		// The user clears the app's cache, and the messages go.
		try (Stream<Path> cached = Files.walk(app.getExternalCacheDir().toPath())) {
			cached.sorted(Comparator.reverseOrder()).map(Path::toFile).filter(f -> !f.equals(app.getExternalCacheDir()))
					.forEach(File::delete);
		}
		app.getContentResolver().delete(SMS, null, null);

		home.findViewById(R.id.home_restore).performClick();
		Activity files = StartApp.open(chooseKT(StartApp.open(home)));
		StartApp.clickRow(files, R.id.file_list_list, 0);
		Activity data = StartApp.open(files);
		data.findViewById(R.id.button_continue).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.open(StartApp.open(data));
		Cursor sms = app.getContentResolver().query(SMS, new String[] { "body" }, null, null, null);
		assertTrue("nothing restored", sms.moveToFirst());
		assertEquals("hello", sms.getString(0));
		sms.close();
	}

	/** The KT sign-in as the app's KTCloudAuthAsyncTask does it: the user is asked, then the location takes the tokens. */
	private void signIn(Activity locations) throws Exception {
		KTCloudClient client = new KTCloudClient("key", "secret");
		client.setOathCallbackListener(locations, () -> { });
		assertNull(client.getUserInfo());
		UserInfo user = client.onGetUserInfoComplete();
		IOperationLocation kt = location(locations);
		kt.authenticateCredentials(user.getUserId(), "ktcloud", user.getAccessToken(), user.getTokenSecret(), null);
		for (long end = System.currentTimeMillis() + 10000; !kt.isConfigured() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("KT Cloud not signed in", kt.isConfigured());
	}

	/** Backs up the messages to KT Cloud as "mine" through the screens. */
	private void backUp(Activity locations) throws Exception {
		listed = System.currentTimeMillis();
		Activity files = StartApp.open(chooseKT(locations));
		StartApp.clickRow(files, R.id.file_list_list, 0);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.txtBackupFileName)).setText("mine");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity data = StartApp.open(files);
		ListView list = (ListView) data.findViewById(R.id.data_selection_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			DataCategory row = (DataCategory) list.getAdapter().getItem(i);
			if (!row.isDisabled() && row.isSelected() != (row.getCategory() == Category.Sms))
				StartApp.clickRow(data, R.id.data_selection_list, i);
		}
		data.findViewById(R.id.button_continue).performClick();
		StartApp.open(StartApp.open(data)); // progress, then the result screen
	}

	private int uploadStatus() throws InterruptedException {
		int status = 0;
		for (long end = System.currentTimeMillis() + 30000; !UploadsContract.isStatusCompleted(status) && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			Cursor upload = app.getContentResolver().query(UploadsContract.Upload.getContentUri(),
					new String[] { "status" }, null, null, null);
			status = upload.moveToFirst() ? upload.getInt(0) : 0;
			upload.close();
		}
		return status;
	}

	private static IOperationLocation location(Activity locations) {
		ListView list = (ListView) locations.findViewById(R.id.location_selection_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((IOperationLocation) list.getAdapter().getItem(i)).getType() == OperationLocationType.KTCloud)
				return (IOperationLocation) list.getAdapter().getItem(i);
		throw new AssertionError("no KT Cloud in the location list");
	}

	private static Activity chooseKT(Activity locations) {
		ListView list = (ListView) locations.findViewById(R.id.location_selection_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == location(locations))
				StartApp.clickRow(locations, R.id.location_selection_list, i);
		return locations;
	}
}
