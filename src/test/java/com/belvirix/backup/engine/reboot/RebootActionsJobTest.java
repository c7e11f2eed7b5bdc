/*
 * Drives one boot-time restore end to end on Robolectric. A launcher favourites row is written
 * into the reboot data file and a reboot is requested, which enables the boot receiver. The
 * receiver is then fed BOOT_COMPLETED by hand, and the service it asks for is built and started
 * directly. The test polls until the receiver is disabled, then checks that the data file is gone
 * and that the row, icon bytes included, reads back through the launcher provider registered for
 * the test.
 */
package com.belvirix.backup.engine.reboot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.belvirix.backup.imagefile.ContentValuesWriter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.IImageWriter;

import host.DeviceDataProvider;
import host.StartApp;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Launcher favourites left for after a reboot (the data file and request that the launcher
 * favourites restore provider leaves) are restored at BOOT_COMPLETED, and the boot receiver is then
 * switched off again.
 */
@RunWith(RobolectricTestRunner.class)
public class RebootActionsJobTest {
	/**
	 * Queried at the end; its authority is the one the test device provider is registered under
	 * below.
	 */
	private static final Uri FAVORITES = Uri.parse("content://com.android.launcher.settings/favorites");

	@Test
	public void pendingFavouritesAreRestoredAtBootAndReceiverSwitchedOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DeviceDataProvider launcher = StartApp.setUpDevice();
		// Registers the provider so content calls to the launcher authority, from the restore and
		// from the final query, reach it.
		ShadowContentResolver.registerProviderInternal("com.android.launcher.settings", launcher);
		ComponentName receiver = new ComponentName(app, RebootActionsPostBootReceiver.class);

		// What LauncherFavoritesRestoreProviderBase.postRestore leaves for a row that did not stay.
		RebootManager manager = new RebootManager();
		// The writer here and the data file asked for below use the same entry type, so they name
		// the same file.
		IImageWriter writer = manager.createDataFileWriter(app, EntryType.LauncherFavoritesNew);
		ContentValues favourite = new ContentValues();
		favourite.put("_id", 7);
		favourite.put("title", "Clock");
		favourite.put("intent", "#Intent;action=android.intent.action.MAIN;component=com.example.clock/.Clock;end");
		favourite.put("itemType", 0);
		favourite.put("container", -100);
		favourite.put("icon", new byte[] { (byte) 0x89, 'P', 'N', 'G', 0 });
		new ContentValuesWriter().write(writer, EntryType.LauncherFavoritesNew, favourite);
		// Closed before the reboot request so the row is written out when the boot restore reads
		// it.
		writer.close();
		manager.postRebootRequired(app);
		File data = manager.getDataFile(app, EntryType.LauncherFavoritesNew);
		assertTrue(data.exists());
		// postRebootRequired has enabled the receiver; the end of the test expects this to be
		// undone.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

		// The boot.
		new RebootActionsPostBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The receiver's work shows up only as a recorded start-service intent, so the test builds
		// and starts the service itself from that intent.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(RebootActionsService.class.getName(), start.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first start.
		Robolectric.buildService(RebootActionsService.class, start).create().startCommand(0, 1);
		// Moves the emulated clock on, so work posted with a delay of up to three seconds is due
		// when the loop idles the main looper.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		// Waits at most 200 rounds of 50 ms, about ten seconds, and leaves as soon as the receiver
		// is no longer enabled. Each round runs what is queued on the main looper and gives other
		// threads time to progress.
		for (int i = 0; i < 200 && app.getPackageManager().getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		assertFalse(data.exists());
		Cursor cursor = app.getContentResolver().query(FAVORITES, new String[] { "title", "icon" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Clock", cursor.getString(0));
		// The icon blob must come back byte for byte.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0 }, cursor.getBlob(1));
		cursor.close();
	}
}
