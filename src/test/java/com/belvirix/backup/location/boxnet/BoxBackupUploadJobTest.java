/*
 * Tests the BoxNet location through its sign-in screens and the upload queue. The location's
 * storage folder is set through the box.storage.dir system property before the device and app are
 * set up. The first test signs in as an existing user and hands the login result back to the start
 * screen by hand. It then backs up SMS from the same location list and runs the uploads, expecting
 * HTTP 200 and a non-empty file in the storage folder. The second test starts a sign-up and
 * rotates the screen while registration runs. It checks that the current sign-up instance still
 * finishes with REGISTER_SUCCESS.
 */
package com.belvirix.backup.location.boxnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.EditText;

import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.settings.online.OnlineProviderBox;
import com.belvirix.backup.settings.online.OnlineProviderBoxSignUp;

import host.StartApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Choosing the Box location signs in to Box first; a backup to it is then queued in the upload
 * provider, and the upload service puts the file into the Box account.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxBackupUploadJobTest {
	/**
	 * The Robolectric application, read once per test instance, whose resolver receives the seeded
	 * SMS row.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void signInThenBackupIsUploadedToTheBoxAccount() throws Exception {
		File box = StartApp.emptyFolder("target/box-upload-test");
		// Set before the device and app are set up, so the location stores its files under this
		// folder.
		System.setProperty("box.storage.dir", box.getPath());
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
		// Upload jobs are only checked here with Wi-Fi connected, so the queue has a network to
		// run on.
		StartApp.connectWifi();
		ContentValues sms = new ContentValues();
		sms.put("address", "5550101");
		sms.put("body", "hello");
		app.getContentResolver().insert(Uri.parse("content://sms"), sms);
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);

		// Box is not configured yet, so choosing it opens the sign-in screens.
		home.findViewById(R.id.home_backup).performClick();
		Activity locations = StartApp.open(home);
		// Because BoxNet has no account yet, the screen this choice starts is the sign-in start
		// screen rather than a file list.
		Activity start = StartApp.open(StartApp.chooseLocation(locations, OperationLocationType.BoxNet));
		start.findViewById(R.id.location_box_existing_user).performClick();
		// The login intent is kept so that the same intent can be handed back with the result
		// below.
		Intent loginIntent = shadowOf(start).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(OnlineProviderBox.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.location_box_username)).setText("ada@example.com");
		((EditText) login.findViewById(R.id.location_box_password)).setText("secret");
		login.findViewById(R.id.location_box_ok).performClick();
		StartApp.settle(login);
		assertEquals(OnlineProviderBox.LOGIN_SUCCESS, shadowOf(login).getResultCode());
		// Robolectric does not pass setResult from one built activity to the one that started it,
		// so the result code is delivered here with null data.
		shadowOf(start).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		// A successful login makes the start screen finish.
		assertTrue(start.isFinishing());

		// Back up SMS to Box as "mine"; the file goes through the upload queue.
		Activity files = StartApp.open(StartApp.chooseLocation(locations, OperationLocationType.BoxNet));
		StartApp.newBackup(files, "mine", Category.Sms);
		// runUploads returns the HTTP status the upload ended with, and 200 is the one expected
		// here.
		assertEquals(200, StartApp.runUploads());
		// File.length is 0 for a missing file, so this check also fails when the upload never
		// wrote it.
		File uploaded = new File(box, "files/Sprite Backup/mine.sbf");
		assertTrue(uploaded + " missing", uploaded.length() > 0);
	}

	/** A new account from the sign-up screen, turned while the registration runs: the screen still closes with it. */
	@Test
	public void signUpTurnedWhileRegisteringEndsWithTheNewAccount() throws Exception {
		// The same folder name as the first test, passed through emptyFolder again before use.
		System.setProperty("box.storage.dir", StartApp.emptyFolder("target/box-upload-test").getPath());
		StartApp.setUpDevice();
		StartApp.connectWifi();
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);
		home.findViewById(R.id.home_backup).performClick();
		Activity start = StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.BoxNet));
		start.findViewById(R.id.location_box_new_user).performClick();
		ActivityController<OnlineProviderBoxSignUp> signUp = Robolectric.buildActivity(OnlineProviderBoxSignUp.class,
				shadowOf(start).getNextStartedActivity()).setup();
		((EditText) signUp.get().findViewById(R.id.location_box_username)).setText("grace@example.com");
		((EditText) signUp.get().findViewById(R.id.location_box_password)).setText("secret");
		signUp.get().findViewById(R.id.location_box_sign_up_signup).performClick();
		// A copy of the current configuration with only its orientation changed, so nothing else
		// about the device shifts.
		Configuration turned = new Configuration(signUp.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric's configurationChange may recreate the activity, and signUp.get() afterwards
		// returns whichever instance is current, which the assertions below check.
		signUp.configurationChange(turned);
		StartApp.settle(signUp.get());

		assertTrue(signUp.get().isFinishing());
		assertEquals(OnlineProviderBoxSignUp.REGISTER_SUCCESS, shadowOf(signUp.get()).getResultCode());
	}
}
