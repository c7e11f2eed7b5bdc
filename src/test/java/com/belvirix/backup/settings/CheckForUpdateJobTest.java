/*
 * Walks through the app's screens from the home activity to Settings > General and taps "Check for
 * update" twice. The first time, the update server offers release 1.1, and the test checks that
 * UpdateNotification is started for a result with a url ending in that release. The second time,
 * the server offers 1.0, and the test checks for the no-update dialog and that no activity is
 * started. tap finds a preference row by its key, not by its position.
 */
package com.belvirix.backup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.widget.ListView;

import com.belvirix.backup.R;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.layout.UpdateNotification;

import host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Settings > General > Check for update, against the update server's stand-in: a newer release opens
 * UpdateNotification with its page, and with the installed version the latest the screen says there is no update.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckForUpdateJobTest {

	@Test
	public void newerReleaseOpensUpdateNotificationAndCurrentOneSaysNoUpdate() throws Exception {
		StartApp.setUpDevice();
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);
		// Drains the activities already started, so each later getNext call returns only what the
		// following step starts.
		while (shadowOf(home).getNextStartedActivity() != null)
			;
		// The settings screen opened by this menu item is the one StartApp.open picks up next.
		shadowOf(home).clickMenuItem(2);
		Activity settings = StartApp.open(home);
		tap(settings, "prefGeneral");
		Activity general = StartApp.open(settings);
		// Drains the results asked for while General opened, so the next one seen comes from the
		// update check.
		while (shadowOf(general).getNextStartedActivityForResult() != null)
			;

		StartApp.updateServer.release(general.getPackageName(), "1.1");
		tap(general, "prefCheckForUpdate");
		// The check finishes asynchronously, so nothing can be asserted until settle returns.
		StartApp.settle(general);
		ShadowActivity.IntentForResult update = shadowOf(general).getNextStartedActivityForResult();
		assertEquals(UpdateNotification.class.getName(), update.intent.getComponent().getClassName());
		assertTrue(update.intent.getStringExtra("url"), update.intent.getStringExtra("url").endsWith("/releases/com.belvirix.backup/1.1"));

		StartApp.updateServer.release(general.getPackageName(), "1.0");
		tap(general, "prefCheckForUpdate");
		StartApp.settle(general);
		assertEquals(general.getString(R.string.prefs_check_for_update_no_update),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// With no newer release, the check must show the dialog and start nothing.
		assertEquals(null, shadowOf(general).getNextStartedActivityForResult());
	}

	private static void tap(Activity screen, String key) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		int row = 0;
		// Scans the rows until a Preference with this key is found, so the key must be on the
		// screen.
		while (!key.equals(((Preference) list.getItemAtPosition(row)).getKey()))
			row++;
		StartApp.clickRow(screen, android.R.id.list, row);
	}
}
