/*
 * Builds the app's dependency container on the test thread, then backs up chosen categories of
 * rows held by an in-process device-data provider to the SD-card location and restores them after
 * the tables are emptied. The helpers follow the order of a user's session: chooseLocation sets
 * the operation and location, backup builds the index and selects categories before starting,
 * loadIndex finds a file by display name and loads its index, and restore starts on that loaded
 * index. Fields carry the latest index, result and failure out of callbacks, which arrive only
 * when the main looper is idled.
 */
package com.belvirix.backup.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.belvirix.android.io.IPathServer;
import com.belvirix.backup.R;
import com.belvirix.backup.app.BackupProviderModule;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.IOperationLocationComplete;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystem;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystemSdCard;
import com.belvirix.backup.profile.EngineConfigPropertyFile;
import com.belvirix.backup.provider.backup.IBackupProvider;
import com.belvirix.backup.settings.EncryptionManager;
import com.belvirix.guice.ContainerLoaderAsyncTask;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.IContainerLoadCompleteEvent;
import com.belvirix.guice.IContainerModuleProvider;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;
import com.belvirix.operationcontext.SpriteOperationContext;
import com.belvirix.util.Predicate;
import com.belvirix.util.Predicates;

import host.StartApp;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Backup and restore through the operation context and the engine, as the container builds them
 * from the app's EngineModule, BackupProviderModule and RestoreProviderModule, on rows held by the
 * device-data stand-in, to a .sbf file on the SD-card location.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreRoundTripTest {
	/**
	 * The tables rows are written to and read back from; contacts are split into raw contacts and
	 * their data rows.
	 */
	private static final Uri SMS = Uri.parse("content://sms");
	private static final Uri CALLS = Uri.parse("content://call_log/calls");
	private static final Uri RAW_CONTACTS = Uri.parse("content://com.android.contacts/raw_contacts");
	private static final Uri DATA = Uri.parse("content://com.android.contacts/data");

	private Application app;
	private Injector injector;
	private ContentResolver resolver;
	private IOperationContext operationContext;
	private OperationLocationFilesystemSdCard location;
	/**
	 * Set by the completion callback; cleared before a run whose result is asserted.
	 */
	private OperationResult result;
	private Index index;
	/**
	 * Set by any location or index failure callback and checked for null after each idle; it is
	 * never cleared, so one failure makes each later check fail too.
	 */
	private Throwable failure;

	/** What SpriteBackupModule binds besides the engine and provider modules, as its profile would. */
	static class TestRootModule extends ContainerModule {
		private final Context context;

		TestRootModule(Context context) {
			this.context = context;
		}

		@Override
		public void prepareBindings() {
			addModule(new EngineModule(context));
			addModule(new BackupProviderModule(context));
			// Singleton scope: the instance fetched in setUp is the one every helper drives.
			addBinding(IOperationContext.class).to(SpriteOperationContext.class).in(Singleton.class);
		}

		@Provides
		Predicate<IBackupProvider> getBackupProviderFilter() {
			// The provider filter the container injects; here it answers false for every provider.
			return Predicates.alwaysFalse();
		}

		@Provides
		EngineConfig getEngineConfig(Context context) {
			// Engine settings come from the default config in the app's raw resources.
			return new EngineConfigPropertyFile(context, R.raw.engine_config_default);
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		StartApp.setUpDevice();
		// Operations run on the test thread; their completion is delivered by idling the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				// Runs the task body synchronously on the calling thread.
				command.run();
			}
		});

		// The container is loaded through the async loader; its result arrives through the
		// callback below.
		ContainerLoaderAsyncTask loader = new ContainerLoaderAsyncTask();
		loader.setLoadCompleteEvent(new IContainerLoadCompleteEvent() {
			@Override
			public void onContainerLoadComplete(Injector loaded) {
				// Stays null until the looper is idled.
				injector = loaded;
			}
		});
		loader.execute(new IContainerModuleProvider() {
			@Override
			public ContainerModule getRootModule() {
				return new TestRootModule(app);
			}
		});
		// Delivers the loader's completion, so injector is set before the next line uses it.
		idle();
		operationContext = injector.getInstance(IOperationContext.class);
		// Fetched from the container so its collaborators are injected; spannedBackupRestoresWhole
		// fetches another under a smaller span size.
		location = injector.getInstance(OperationLocationFilesystemSdCard.class);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Inserts a row of column/value pairs; numbers go in as numbers, as the device's typed columns hold them. */
	private void insert(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		// Pairs alternate name and value, so their count must be even.
		for (int i = 0; i < pairs.length; i += 2) {
			// Long is tested before Integer so each keeps its type; any other value is cast to
			// String, e.g. ("date", 1000L) goes in as a long and ("body", "hello") as text.
			if (pairs[i + 1] instanceof Long)
				values.put((String) pairs[i], (Long) pairs[i + 1]);
			else if (pairs[i + 1] instanceof Integer)
				values.put((String) pairs[i], (Integer) pairs[i + 1]);
			else
				values.put((String) pairs[i], (String) pairs[i + 1]);
		}
		// A null URI would mean the provider refused the row.
		assertNotNull(resolver.insert(uri, values));
	}

	private int count(Uri uri) {
		// Full projection and no selection, so this counts every row in the table.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/** The values of one column, in row order. */
	private List<String> column(Uri uri, String name) {
		List<String> values = new ArrayList<String>();
		// Sorted by _id so lists compare in insertion order; values are read as text, so numbers
		// come back as strings such as "10".
		Cursor cursor = resolver.query(uri, new String[] { name }, null, null, "_id");
		try {
			while (cursor.moveToNext())
				values.add(cursor.getString(0));
		} finally {
			cursor.close();
		}
		return values;
	}

	private void chooseLocation(OperationType type) throws Exception {
		operationContext.operationChoosen(type);
		// Location setup reports through this callback; only a failure is recorded.
		operationContext.locationChoosen(location, new IOperationLocationComplete() {
			public void complete() {
			}

			public void failed(Throwable ex) {
				failure = ex;
			}

			public void cancelled() {
			}
		});
		idle();
		assertEquals(null, failure);
	}

	/**
	 * Shared by backup and loadIndex: a built or loaded index lands in the index field.
	 */
	private final IIndexComplete indexComplete = new IIndexComplete() {
		public void indexComplete(Index built) {
			index = built;
		}

		public void indexFailed(Throwable ex) {
			failure = ex;
		}
	};

	/**
	 * Progress reports are ignored.
	 */
	private final OperationProgressEvent progress = new OperationProgressEvent() {
		public void handle(OperationProgressEventArgs args) {
		}
	};

	private final OperationCompleteEvent complete = new OperationCompleteEvent() {
		public void handle(OperationResult args) {
			// The only way results reach the tests; restore clears result first, so a callback
			// that never runs shows as null.
			result = args;
		}
	};

	/** Backs up the given categories to a new file, as a manual backup with these selected. */
	private ImageFileInfo backup(String name, String password, Category... categories) throws Exception {
		chooseLocation(OperationType.Backup);
		// A new image file under the given name; loadIndex later finds it by this display name.
		operationContext.initialiseBackup(ImageFileInfo.createNew(name, false));
		operationContext.buildIndex(indexComplete);
		idle();
		assertEquals(null, failure);
		List<Category> selected = Arrays.asList(categories);
		// Selects exactly the requested categories and deselects every other category the index
		// offers.
		for (CategoryIndexItem item : operationContext.getCurrentIndex())
			item.setSelected(selected.contains(item.getCategory()));
		// A null password gives a plain backup; otherwise the device's salt and the password
		// encrypt it.
		if (password == null)
			operationContext.startBackup(progress, complete);
		else
			operationContext.startBackupWithEncryption(new EncryptionManager(app).getSalt(), password, progress, complete);
		// Runs the backup's completion, which fills result.
		idle();
		assertSucceeded(result);
		return result.getImageFileInfo();
	}

	/** Loads the file's index from the location, as a restore does before the data selection. */
	private Index loadIndex(String name) throws Exception {
		chooseLocation(OperationType.Restore);
		ImageFileInfo entry = null;
		// Keeps the last entry with that display name; if none matches, the next assertion fails.
		for (ImageFileInfo candidate : location.getAllEntries())
			if (candidate.getDisplayName().equals(name))
				entry = candidate;
		assertNotNull(entry);
		operationContext.initialiseRestore(entry);
		operationContext.loadIndex(indexComplete);
		idle();
		assertEquals(null, failure);
		return index;
	}

	private OperationResult restore(String name, String password) throws Exception {
		loadIndex(name);
		// Cleared so a result left by an earlier backup or restore cannot pass for this one.
		result = null;
		if (password == null)
			operationContext.startRestore(progress, complete);
		else
			operationContext.startRestoreWithEncryption(new EncryptionManager(app).getSalt(), password, progress, complete);
		idle();
		// Null if the completion callback never ran.
		return result;
	}

	private static void assertSucceeded(OperationResult result) {
		// The exception's text is the failure message, so a failed run shows why; a null result
		// throws NullPointerException here instead.
		assertEquals(String.valueOf(result.getException()), OperationResult.Status.Success, result.getStatus());
	}

	private void insertContactsSmsCalls() {
		// The raw contact gets id 1 in the empty table, which the data row's raw_contact_id of 1
		// refers to.
		insert(RAW_CONTACTS, "account_name", "phone", "account_type", "local", "deleted", 0);
		insert(DATA, "raw_contact_id", 1, "mimetype", "vnd.android.cursor.item/name", "data1", "Ada Lovelace");
		// Two messages with increasing dates; restore order is checked against these bodies.
		insert(SMS, "address", "5550101", "body", "hello", "type", 1, "date", 1000L);
		insert(SMS, "address", "5550102", "body", "bye", "type", 2, "date", 2000L);
		insert(CALLS, "number", "5550101", "type", 1, "date", 3000L, "duration", 60);
	}

	private void emptyProviders() {
		// Empties each table the contacts, SMS and call-log categories fill.
		resolver.delete(RAW_CONTACTS, null, null);
		resolver.delete(DATA, null, null);
		resolver.delete(SMS, null, null);
		resolver.delete(CALLS, null, null);
	}

	@Test
	public void backupWritesIndexedFileAndRestoreBringsRowsBack() throws Exception {
		insertContactsSmsCalls();

		ImageFileInfo written = backup("mine", null, Category.Contacts, Category.Sms, Category.CallLogs);

		// A backup this small fits in one part, named after the backup with the .sbf extension,
		// inside the configured backup folder on the SD card.
		File file = written.getLocalFileParts().get(0);
		File sdCardFolder = new File(injector.getInstance(IPathServer.class).getSdCardDirectory(app),
				injector.getInstance(EngineConfig.class).getBackupFolderName());
		assertEquals(new File(sdCardFolder, "mine.sbf"), file);
		assertTrue(file.exists());
		// Reloading the index from the file shows the per-category counts were stored: 1 raw
		// contact, 2 messages, 1 call.
		Index stored = loadIndex("mine");
		assertEquals(1, stored.getIndexItem(Category.Contacts).getEntryItemCount(EntryType.ContactsContractRawContact));
		assertEquals(2, stored.getIndexItem(Category.Sms).getEntryItemCount(EntryType.Sms));
		assertEquals(1, stored.getIndexItem(Category.CallLogs).getEntryItemCount(EntryType.CallLogEntry));
		// An unselected category is left out of the stored index.
		assertFalse(stored.containsCategory(Category.Calendar));

		emptyProviders();
		result = null;
		// No reload here: the restore runs on the index loadIndex loaded just above.
		operationContext.startRestore(progress, complete);
		idle();
		assertSucceeded(result);

		assertEquals(Arrays.asList("phone"), column(RAW_CONTACTS, "account_name"));
		assertEquals(Arrays.asList("Ada Lovelace"), column(DATA, "data1"));
		// Sorted by _id, so the restore inserted "bye" (date 2000) before "hello" (date 1000).
		assertEquals(Arrays.asList("bye", "hello"), column(SMS, "body"));
		assertEquals(Arrays.asList("5550101"), column(CALLS, "number"));
	}

	@Test
	public void encryptedBackupRestoresWithItsPasswordOnly() throws Exception {
		insertContactsSmsCalls();
		backup("secret", "open sesame", Category.Sms);
		// The salt passwords are checked with, taken the same way the backup helper took it.
		byte[] salt = new EncryptionManager(app).getSalt();

		Index stored = loadIndex("secret");
		ImageFileInfo file = operationContext.getCurrentImageFileInfo();
		assertTrue(file.isEncryptedWithPassword());
		// checkPassword tests a password against the file without restoring anything.
		assertFalse(location.checkPassword(file, salt, "wrong"));
		assertTrue(location.checkPassword(file, salt, "open sesame"));
		// The index loaded without a password, so counts stay readable on an encrypted file.
		assertEquals(2, stored.getIndexItem(Category.Sms).getEntryItemCount(EntryType.Sms));

		emptyProviders();
		// A wrong password fails the whole restore and no rows are written.
		assertEquals(OperationResult.Status.Failed, restore("secret", "wrong").getStatus());
		assertEquals(0, count(SMS));

		// The same session then restores with the right password.
		assertSucceeded(restore("secret", "open sesame"));
		assertEquals(Arrays.asList("bye", "hello"), column(SMS, "body"));
	}

	@Test
	public void spannedBackupRestoresWhole() throws Exception {
		// SPAN_SIZE is static, so it is restored in finally and later tests see the normal size.
		long spanSize = OperationLocationFilesystem.SPAN_SIZE;
		try {
			OperationLocationFilesystem.SPAN_SIZE = 2048;
			// The location is fetched while the small size is in force; the multi-part assertion
			// below shows it keeps that size after the static is reset.
			location = injector.getInstance(OperationLocationFilesystemSdCard.class);
		} finally {
			OperationLocationFilesystem.SPAN_SIZE = spanSize;
		}
		// Fixed seed: the same bodies on each run.
		Random random = new Random(7);
		// 60 messages, each body two random longs in base 36, enough to pass 2048 bytes and force
		// several parts.
		for (int i = 0; i < 60; i++)
			insert(SMS, "address", "555" + i, "body", Long.toString(random.nextLong(), 36) + Long.toString(random.nextLong(), 36), "type", 1, "date", (long) i);
		List<String> bodies = column(SMS, "body");
		// The backup reads the newest first, so they come back in that order.
		Collections.reverse(bodies);

		ImageFileInfo written = backup("spanned", null, Category.Sms);
		File dir = written.getLocalFileParts().get(0).getParentFile();
		// Parts are the files whose names begin with the backup's name and a dot.
		String[] parts = dir.list(new FilenameFilter() {
			public boolean accept(File d, String name) {
				return name.startsWith("spanned.");
			}
		});
		// More than one part shows the backup was split.
		assertTrue(parts.length > 1);

		resolver.delete(SMS, null, null);
		assertSucceeded(restore("spanned", null));
		// Every message comes back across the parts, in the reversed order built above.
		assertEquals(bodies, column(SMS, "body"));
	}

	@Test
	public void bookmarksRoundTrip() throws Exception {
		Uri bookmarks = Uri.parse("content://com.android.browser/bookmarks");
		// A folder row; the bookmark below names it as its parent, 1.
		insert(bookmarks, "title", "Bookmarks", "folder", 1, "deleted", 0);
		insert(bookmarks, "title", "Example", "url", "http://example.com/", "folder", 0, "parent", 1, "deleted", 0);
		backup("bookmarks", null, Category.Bookmarks);
		// Deletes only rows with a parent, the bookmark, leaving the folder in place.
		resolver.delete(bookmarks, "parent is not null", null);
		assertSucceeded(restore("bookmarks", null));
		// The folder's null url and the restored bookmark's: the restore added no second folder.
		assertEquals(Arrays.asList(null, "http://example.com/"), column(bookmarks, "url"));
	}

	@Test
	public void calendarRoundTrip() throws Exception {
		Uri calendars = Uri.parse("content://com.android.calendar/calendars");
		Uri events = Uri.parse("content://com.android.calendar/events");
		Uri reminders = Uri.parse("content://com.android.calendar/reminders");
		insert(calendars, "account_name", "Phone", "account_type", "LOCAL", "name", "Home", "calendar_displayName", "Home", "deleted", 0);
		insert(calendars, "name", "Own", "calendar_displayName", "Own", "deleted", 0); // a local calendar: no account
		// A Google calendar comes back through sync: not restored, nor its events.
		insert(calendars, "account_name", "owner@example.com", "account_type", "com.google", "name", "Work", "calendar_displayName", "Work", "deleted", 0);
		insert(events, "calendar_id", 1, "title", "Dentist", "dtstart", 5000L, "dtend", 6000L, "eventTimezone", "UTC", "deleted", 0);
		insert(events, "calendar_id", 2, "title", "Gym", "dtstart", 7000L, "dtend", 8000L, "eventTimezone", "UTC", "deleted", 0);
		insert(events, "calendar_id", 3, "title", "Standup", "dtstart", 9000L, "dtend", 9500L, "eventTimezone", "UTC", "deleted", 0);
		// Reminders for the first two events only.
		insert(reminders, "event_id", 1, "minutes", 10, "method", 1);
		insert(reminders, "event_id", 2, "minutes", 20, "method", 1);
		backup("calendar", null, Category.Calendar);
		resolver.delete(reminders, null, null);
		resolver.delete(events, null, null);
		resolver.delete(calendars, null, null);
		assertSucceeded(restore("calendar", null));
		// Only the two calendars without the synced account type come back, in their original
		// order.
		assertEquals(Arrays.asList("Home", "Own"), column(calendars, "name"));
		assertEquals(Arrays.asList("Dentist", "Gym"), column(events, "title"));
		assertEquals(Arrays.asList("10", "20"), column(reminders, "minutes"));
		// The second restored event carries the second restored calendar's new id, so events
		// follow the calendars' new ids.
		assertEquals(column(calendars, "_id").get(1), column(events, "calendar_id").get(1));
	}

	@Test
	public void mediaRoundTrip() throws Exception {
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		// Each row's _data is a real file made by mediaFile, holding its own relative path.
		insert(images, "_data", mediaFile("DCIM/beach.jpg"), "title", "beach", "mime_type", "image/jpeg");
		insert(audio, "_data", mediaFile("Music/song.mp3"), "title", "song", "mime_type", "audio/mpeg", "is_music", 1);
		insert(video, "_data", mediaFile("Movies/clip.mp4"), "title", "clip", "mime_type", "video/mp4");
		insert(playlists, "name", "Favourites");
		// Playlist 1's member is audio row 1, the song.
		insert(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), "audio_id", 1, "play_order", 0);
		backup("media", null, Category.Photos, Category.Audio, Category.Video);
		for (Uri uri : new Uri[] { images, audio, video, playlists })
			resolver.delete(uri, null, null);
		// As on a new phone, the camera folder is gone: the restore makes it again.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		// The && deletes the folder only once the file is gone, so the restore must make the
		// directory again.
		assertTrue(photo.delete() && photo.getParentFile().delete());
		assertSucceeded(restore("media", null));
		// The restored file holds the path text mediaFile wrote, so it is the backed-up copy.
		assertEquals("DCIM/beach.jpg", new String(Files.readAllBytes(photo.toPath()), "UTF-8"));
		assertEquals(Arrays.asList("beach"), column(images, "title"));
		assertEquals(Arrays.asList("song"), column(audio, "title"));
		assertEquals(Arrays.asList("clip"), column(video, "title"));
		// Members are read under the restored playlist's new id.
		Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(column(playlists, "_id").get(0)));
		// The member points at the restored song's new id.
		assertEquals(column(audio, "_id"), column(members, "audio_id"));
	}

	/** A media file on the SD card, as the camera or a download leaves it; returns its path. */
	private static String mediaFile(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		// The content is the relative path, so a restored file can be matched to its source.
		Files.write(file.toPath(), path.getBytes("UTF-8"));
		// The absolute path, stored as the row's _data.
		return file.getPath();
	}

	@Test
	public void settingsRoundTrip() throws Exception {
		Uri system = Uri.parse("content://settings/system");
		// Written as a row of the provider's system table, where the backup reads it.
		insert(system, "name", "screen_off_timeout", "value", "60000");
		backup("settings", null, Category.SystemSettings);
		resolver.delete(system, null, null);
		// Restore writes through Settings.System, which Robolectric keeps apart from the stand-in's table.
		assertEquals(null, Settings.System.getString(resolver, "screen_off_timeout"));
		assertSucceeded(restore("settings", null));
		// Read through Settings.System, where the restore wrote it.
		assertEquals("60000", Settings.System.getString(resolver, "screen_off_timeout"));
	}

	@Test
	public void mmsRoundTrip() throws Exception {
		Uri mms = Uri.parse("content://mms");
		// The message gets id 1 in the empty table, which the addr and part URIs below name.
		insert(mms, "thread_id", 1, "date", 1700L, "msg_box", 1, "m_type", 132, "sub", "Picture", "read", 1);
		insert(Uri.parse("content://mms/1/addr"), "address", "5550101", "type", 137, "charset", 106);
		insert(Uri.parse("content://mms/1/part"), "seq", 0, "ct", "text/plain", "text", "see attached");
		backup("mms", null, Category.Sms);
		// Parts and addresses are deleted before the messages.
		resolver.delete(Uri.parse("content://mms/part"), null, null);
		resolver.delete(Uri.parse("content://mms/addr"), null, null);
		resolver.delete(mms, null, null);
		assertSucceeded(restore("mms", null));
		assertEquals(Arrays.asList("Picture"), column(mms, "sub"));
		// The restored message's id, under which its addr and part rows are read.
		String id = column(mms, "_id").get(0);
		assertEquals(Arrays.asList("5550101"), column(Uri.parse("content://mms/" + id + "/addr"), "address"));
		assertEquals(Arrays.asList("see attached"), column(Uri.parse("content://mms/" + id + "/part"), "text"));
	}
}
