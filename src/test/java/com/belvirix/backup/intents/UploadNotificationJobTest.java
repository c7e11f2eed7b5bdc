/*
 * Checks the upload notice cycle against a real UploadManager queue. One upload with a single
 * cached file is enqueued, its row is set to running through the content resolver, and a
 * NOTIFICATION broadcast naming the row's Uri is sent. The notice is looked up by the row id. The
 * cancel activity is then built on the same Uri and its confirm button clicked, and the cancelled
 * row must make the next broadcast drop the notice.
 */
package com.belvirix.backup.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.belvirix.android.uploadmanager.UploadManager;
import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.backup.R;
import com.belvirix.backup.layout.CancelUploadActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The legacy upload notifications. A NOTIFICATION broadcast for an upload in the queue shows its notice;
 * the cancel screen for that upload marks it cancelled, and the next broadcast takes the notice away.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadNotificationJobTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void uploadNoticeAndItsCancel() throws Exception {
		// A three-byte file in the cache directory is the one part the upload carries.
		File part = new File(app.getCacheDir(), "mine.sbf");
		FileOutputStream out = new FileOutputStream(part);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		Bundle data = new Bundle();
		// Destination data for the upload, kept in a Bundle under the box_net_folder_id key.
		data.putString("box_net_folder_id", "0");
		UploadManager.Request request = new UploadManager.Request("boxnet").setTitle("mine.sbf").setDestinationData(data);
		request.addPart(part, new Bundle());
		// enqueue returns the row's content Uri, which the test then uses for the update, the
		// query, the broadcasts and the cancel screen.
		Uri upload = new UploadManager(app).enqueue(request);
		// The upload service takes it up.
		ContentValues running = new ContentValues();
		running.put("status", UploadsContract.STATUS_RUNNING);
		app.getContentResolver().update(upload, running, null, null);

		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The notice's id is the upload row's id, the last path segment of its Uri.
		int id = Integer.parseInt(upload.getLastPathSegment());
		notifyUpload(upload);
		Notification notice = shadowOf(notifications).getNotification(id);
		assertNotNull("no upload notice", notice);
		// Tapping the notice sends a broadcast to UploadUpdateReceiver rather than opening a
		// screen directly.
		assertTrue(shadowOf(notice.contentIntent).isBroadcastIntent());
		assertEquals(UploadUpdateReceiver.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		Activity cancel = Robolectric.buildActivity(CancelUploadActivity.class, new Intent().setData(upload)).setup().get();
		// The screen labels the upload by its title and the destination's display name.
		assertEquals("mine.sbf to Box", ((TextView) cancel.findViewById(R.id.cancel_upload_filename)).getText().toString());
		cancel.findViewById(R.id.cancel_upload_yes).performClick();
		assertTrue(cancel.isFinishing());
		Cursor row = app.getContentResolver().query(upload, new String[] { "status" }, null, null, null);
		row.moveToFirst();
		// The confirm click wrote the cancelled status to the row before the screen finished.
		assertEquals(UploadsContract.STATUS_CANCELED, row.getInt(0));
		row.close();

		notifyUpload(upload);
		// The same broadcast, now for a cancelled upload, leaves no notice under that id.
		assertNull(shadowOf(notifications).getNotification(id));
	}

	private void notifyUpload(Uri upload) {
		// The Uri travels as a string extra; idling the main looper delivers the broadcast before
		// the caller checks notifications.
		app.sendBroadcast(new Intent("com.belvirix.intent.action.NOTIFICATION").putExtra("file_upload_uri", upload.toString()));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
