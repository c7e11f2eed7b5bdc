package com.belvirix.backup.location.boxnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.settings.online.OnlineProviderBox;
import com.belvirix.categories.DataCategory;
import com.belvirix.online.service.UploadService;

import host.StartApp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Jobs 21 and 19: choosing the Box location signs in to Box first; a backup to it is then queued in the upload
 * provider, and the upload service puts the file into the Box account.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxBackupUploadJobTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void signInThenBackupIsUploadedToTheBoxAccount() throws Exception {
		File box = new File("target/box-upload-test").getAbsoluteFile();
		if (box.exists())
			try (Stream<Path> old = Files.walk(box.toPath())) {
				old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		System.setProperty("box.storage.dir", box.getPath());
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
		// Online backups wait for Wi-Fi unless the user allows mobile data.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		ContentValues sms = new ContentValues();
		sms.put("address", "5550101");
		sms.put("body", "hello");
		app.getContentResolver().insert(Uri.parse("content://sms"), sms);
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);

		// Job 21: Box is not configured yet, so choosing it opens the sign-in screens.
		home.findViewById(R.id.home_backup).performClick();
		Activity locations = StartApp.open(home);
		chooseBox(locations);
		Activity start = StartApp.open(locations);
		start.findViewById(R.id.location_box_existing_user).performClick();
		Intent loginIntent = shadowOf(start).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(OnlineProviderBox.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.location_box_username)).setText("ada@example.com");
		((EditText) login.findViewById(R.id.location_box_password)).setText("secret");
		login.findViewById(R.id.location_box_ok).performClick();
		StartApp.settle(login);
		assertEquals(OnlineProviderBox.LOGIN_SUCCESS, shadowOf(login).getResultCode());
		shadowOf(start).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		assertTrue(start.isFinishing());

		// Job 19: back up SMS to Box as "mine"; the file goes through the upload queue.
		chooseBox(locations);
		Activity files = StartApp.open(locations);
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

		// The upload provider asked for the upload service; start it as the system would.
		Intent service = null;
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;)
			if (UploadService.class.getName().equals(next.getComponent().getClassName()))
				service = next;
		assertNotNull("upload service not started", service);
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		int status = 0;
		for (long end = System.currentTimeMillis() + 30000; !UploadsContract.isStatusCompleted(status) && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			Cursor upload = app.getContentResolver().query(UploadsContract.Upload.getContentUri(),
					new String[] { "status" }, null, null, null);
			status = upload.moveToFirst() ? upload.getInt(0) : 0;
			upload.close();
		}
		assertEquals(200, status);
		File uploaded = new File(box, "files/Sprite Backup/mine.sbf");
		assertTrue(uploaded + " missing", uploaded.length() > 0);
	}

	private static void chooseBox(Activity locations) {
		ListView list = (ListView) locations.findViewById(R.id.location_selection_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((IOperationLocation) list.getAdapter().getItem(i)).getType() == OperationLocationType.BoxNet)
				StartApp.clickRow(locations, R.id.location_selection_list, i);
	}
}
