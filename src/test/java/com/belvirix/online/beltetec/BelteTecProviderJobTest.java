/*
 * Runs the BelteTec location end to end against a FileStoreServer on a fresh directory, with the
 * API URL property pointed at it. Steps go through the app's ContentResolver in order. An account
 * update signs in and marks the location configured. A file is queued with UploadManager, and
 * UploadService is polled until the upload row is complete. The file list, the file's data stream
 * and its deletion are then checked against the server's directory. A second test builds an HTTP
 * error response by hand and checks the message of the exception that HttpResponseUtil throws.
 */
package com.belvirix.online.beltetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.beltetec.sdk.android.TitansCloudFilesAPI;
import com.beltetec.sdk.android.exceptions.TitansCloudFilesException;
import com.beltetec.sdk.android.http.utils.HttpResponseUtil;
import com.beltetec.server.FileStoreServer;
import com.belvirix.android.uploadmanager.UploadManager;
import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.online.service.UploadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BelteTec through the online-locations provider, as a calling app uses it: sign in (account update), a file put
 * into the account through the upload queue, then the location's file list, the file's data and its deletion, all
 * answered by the replacement file store server.
 */
@RunWith(RobolectricTestRunner.class)
public class BelteTecProviderJobTest {
	/**
	 * Every account, location and file Uri in the test is built on this provider authority.
	 */
	private static final String PROVIDER = "content://com.belvirix.backup.onlineservice.dev/";
	private final Application app = RuntimeEnvironment.getApplication();
	private FileStoreServer server;

	@After
	public void tearDown() {
		// The server and the API URL system property are shared, process-wide state, so both are
		// undone even when a test fails midway.
		if (server != null)
			server.stop();
		System.clearProperty(TitansCloudFilesAPI.API_URL_PROPERTY);
	}

	@Test
	public void signInListDownloadAndDelete() throws Exception {
		File store = new File("target/beltetec-test").getAbsoluteFile();
		if (store.exists())
			try (Stream<Path> old = Files.walk(store.toPath())) {
				// Deletes in reverse order so files go before their directories, leaving an empty
				// store for the server.
				old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		server = new FileStoreServer(store);
		// The property must be set before the first provider call, so every API request goes to
		// the local server.
		System.setProperty(TitansCloudFilesAPI.API_URL_PROPERTY, server.url());
		ContentResolver resolver = app.getContentResolver();

		ContentValues account = new ContentValues();
		account.put("account_name", "ada@example.com");
		account.put("password", "secret");
		// The update returns 1 row when sign-in succeeds.
		assertEquals(1, resolver.update(Uri.parse(PROVIDER + "account/beltetec"), account, null, null));
		Cursor location = resolver.query(Uri.parse(PROVIDER + "location/beltetec"), null, null, null, null);
		location.moveToFirst();
		assertEquals(1, location.getInt(location.getColumnIndex("configured")));
		location.close();

		byte[] data = "a backup's bytes".getBytes("UTF-8");
		File part = new File(app.getCacheDir(), "mine.sbf");
		FileOutputStream out = new FileOutputStream(part);
		out.write(data);
		out.close();
		Bundle destination = new Bundle();
		destination.putString("beltetec_mimetype", "application/vnd.belvirix.backup.android");
		// The bundles' keys and values are what the BelteTec uploader reads. The part's file name
		// is the name later seen in the listing.
		destination.putBoolean("beltetec_is_scheduled", false);
		Bundle partData = new Bundle();
		partData.putString("beltetec_part_file_name", "mine.sbf");
		UploadManager.Request request = new UploadManager.Request("beltetec").setTitle("mine").setDestinationData(destination);
		request.addPart(part, partData);
		Uri upload = new UploadManager(app).enqueue(request);
		// startCommand begins working through the queued upload on other threads, so its status
		// must be polled.
		Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
		int status = 0;
		// Polls for up to 30 seconds. Each pass idles the main looper, sleeps 50 ms, and reads the
		// row's status. A missing row counts as 0, which is not complete.
		for (long end = System.currentTimeMillis() + 30000; !UploadsContract.isStatusCompleted(status) && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			Cursor row = resolver.query(upload, new String[] { "status" }, null, null, null);
			status = row.moveToFirst() ? row.getInt(0) : 0;
			row.close();
		}
		// A loop that ends on timeout leaves a status that is not success, so the test fails here.
		assertEquals(UploadsContract.STATUS_SUCCESS, status);

		Cursor files = resolver.query(Uri.parse(PROVIDER + "location/beltetec/files"), null, null, null, null);
		assertEquals(1, files.getCount());
		files.moveToFirst();
		assertEquals("mine.sbf", files.getString(files.getColumnIndex("name")));
		String id = files.getString(files.getColumnIndex("location_id"));
		files.close();
		Uri file = Uri.parse(PROVIDER + "location/beltetec/files").buildUpon().appendPath(id).build();
		// Appending "data" to the file's Uri opens its contents rather than its row.
		InputStream in = resolver.openInputStream(file.buildUpon().appendPath("data").build());
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		in.transferTo(read);
		in.close();
		assertArrayEquals(data, read.toByteArray());

		assertEquals(1, resolver.delete(file, null, null));
		// Deleting removes the stored file but keeps its directory on the server.
		assertFalse(new File(store, "files/Apps/Example App/Backup/mine.sbf").exists());
		assertTrue(new File(store, "files/Apps/Example App/Backup").isDirectory());
	}

	/** An error code the API does not list keeps its code and info in the message. */
	@Test
	public void unknownErrorCodeKeepsItsMessage() throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 400, "Bad Request");
		response.setEntity(new StringEntity("<api><error><code>999</code><info>quota frozen</info></error></api>"));
		try {
			new HttpResponseUtil(response);
			// Reaching this line means the constructor did not throw, so it is turned into a
			// failure.
			throw new AssertionError("no exception");
		} catch (TitansCloudFilesException e) {
			// Code 999 is not one of the API's listed codes, so the message keeps the raw code and
			// the info text.
			assertEquals("Unknown error(999): quota frozen", e.getMessage());
		}
	}
}
