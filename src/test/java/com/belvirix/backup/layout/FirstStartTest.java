/*
 * Tests the two answers to the EULA on the first start. Accepting must keep the home screen open
 * with its three buttons and store "accepted" under "eula" in the "belvirix.backup" preferences.
 * Rejecting must finish the screen and leave that key reading as empty.
 */
package com.belvirix.backup.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.belvirix.backup.R;
import com.belvirix.backup.SpriteBackupApplication;

import host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void acceptingTheEulaReachesTheHomeScreen() throws Exception {
		// The checks below rely on the app's own Application class being the one Robolectric runs.
		assertTrue(RuntimeEnvironment.getApplication() instanceof SpriteBackupApplication);
		StartApp.setUpDevice();
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		// The boolean chooses the EULA answer; the assertions below require true to accept.
		StartApp.drive(home, true);

		assertFalse(home.isFinishing());
		assertEquals("accepted", home.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE).getString("eula", ""));
		assertNotNull(home.findViewById(R.id.home_backup));
		assertNotNull(home.findViewById(R.id.home_restore));
		assertNotNull(home.findViewById(R.id.home_schedule));
	}

	@Test
	public void rejectingTheEulaFinishesTheApp() throws Exception {
		StartApp.setUpDevice();
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, false);

		assertTrue(home.isFinishing());
		// The default "" makes this pass whether rejecting removes the key or never writes it.
		assertEquals("", home.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE).getString("eula", ""));
	}
}
