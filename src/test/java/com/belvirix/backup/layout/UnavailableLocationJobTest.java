package com.belvirix.backup.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.belvirix.backup.R;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.OperationLocationType;

import host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Location list: on a device with a removable SD card, internal storage reads "Not available";
 * choosing it is refused there with that text, and no file list opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UnavailableLocationJobTest {

	@Test
	public void choosingAnUnavailableLocationIsRefused() throws Exception {
		StartApp.setUpDevice();
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);
		home.findViewById(R.id.home_backup).performClick();
		Activity locations = StartApp.open(home);
		ListView list = (ListView) locations.findViewById(R.id.location_selection_list);
		int row = 0;
		while (((IOperationLocation) list.getItemAtPosition(row)).getType() != OperationLocationType.FilesystemInternalStorage)
			row++;
		while (shadowOf(locations).getNextStartedActivity() != null)
			; // the screens the start opened

		StartApp.clickRow(locations, R.id.location_selection_list, row);
		StartApp.settle(locations);

		assertEquals(locations.getString(R.string.location_not_available),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertNull(shadowOf(locations).getNextStartedActivity());
	}
}
