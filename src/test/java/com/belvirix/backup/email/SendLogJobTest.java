/*
 * Drives the app from its home screen through the settings menu to the send-log preference, types
 * a support number and continues, then inspects the chooser intent that fires. The wrapped
 * ACTION_SEND must carry the number with a leading '#' as its subject and attach a log file
 * holding one of the app's own log lines, and the number-entry screen must finish.
 */
package com.belvirix.backup.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.belvirix.backup.R;
import com.belvirix.backup.layout.SpriteBackup;

import host.StartApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings > Send log: the support number typed on CrmNumber becomes the subject of an ACTION_SEND, offered through
 * the chooser, that attaches the device's log (logcat, on this host stubs/host/bin/logcat) with the app's own lines.
 */
@RunWith(RobolectricTestRunner.class)
public class SendLogJobTest {

	@Test
	public void sendLogMailsTheAppsLog() throws Exception {
		StartApp.setUpDevice();
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);
		// Drains the activities started during setup, so the next one read comes from the menu
		// click.
		while (shadowOf(home).getNextStartedActivity() != null)
			;

		// Item id 2 opens the settings screen read back on the next line.
		shadowOf(home).clickMenuItem(2);
		Activity settings = StartApp.open(home);
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		int row = 0;
		// Scans by preference key instead of a fixed row, so the test does not depend on the order
		// of the preferences.
		while (!"prefSendLog".equals(((Preference) list.getItemAtPosition(row)).getKey()))
			row++;
		StartApp.clickRow(settings, android.R.id.list, row);
		Activity crm = StartApp.open(settings);
		((EditText) crm.findViewById(R.id.crmNumber)).setText("123");
		crm.findViewById(R.id.crmContinue).performClick();

		Intent chooser = shadowOf(crm).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The typed number behind a '#': "123" becomes "#123".
		assertEquals("#123", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attachment URI holds a file path the test can read directly.
		File log = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// The log text is the failure message, so a mismatch prints the whole log.
		assertTrue(text, text.contains("I/com.belvirix.backup.layout.SpriteBackup: Has EULA been accepted?"));
		// The number-entry screen closes itself once the chooser is started.
		assertTrue(crm.isFinishing());
	}
}
