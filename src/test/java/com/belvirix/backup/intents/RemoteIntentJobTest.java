package com.belvirix.backup.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.dropbox.DropboxLocationConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 17: a BACKUP/RESTORE broadcast from another app goes to the manifest's BackupIntentReceiver; a valid one starts
 * SpriteBackup in remote mode, an invalid one is answered with a NOTIFICATION broadcast carrying the failure code.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteIntentJobTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void validRequestStartsTheRemoteBackup() {
		Intent request = request("com.belvirix.intent.action.RESTORE", "1.1", 2, 6, 7);
		request.putExtra("backup_file", "phone.sbf");
		send(request);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SpriteBackup.class.getName(), started.getComponent().getClassName());
		assertTrue(BackupIntentReader.isRemote(started));
		assertEquals("com.belvirix.intent.action.RESTORE", started.getAction());
		assertEquals("phone.sbf", started.getStringExtra("backup_file"));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void invalidRequestsAreAnsweredWithTheirFailureCode() {
		new DropboxLocationConfig(app).setAuthToken("key", "secret");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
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
			assertEquals(((Intent) c[0]).getExtras().toString(), 1, sent.size());
			assertTrue(sent.get(0).hasCategory("com.belvirix.intent.category.COMPLETION"));
			assertEquals(2, sent.get(0).getIntExtra("operation_result", 0));
			assertEquals(((Intent) c[0]).getExtras().toString(), c[1], sent.get(0).getIntExtra("failure_code", 0));
			assertNull(shadowOf(app).getNextStartedActivity());
			shadowOf(app).clearBroadcastIntents();
		}
	}

	private static Intent request(String action, String version, Integer location, Integer... data) {
		Intent intent = new Intent(action);
		if (version != null) intent.putExtra("intent_version", version);
		if (location != null) intent.putExtra("backup_location", location);
		intent.putIntegerArrayListExtra("data_selection", new ArrayList<Integer>(Arrays.asList(data)));
		return intent;
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Intent> notifications() {
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ("com.belvirix.intent.action.NOTIFICATION".equals(intent.getAction()))
				sent.add(intent);
		return sent;
	}
}
