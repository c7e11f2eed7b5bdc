package com.belvirix.backup.appsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.OperationLocationType;

import host.StartApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Applications' settings, Wi-Fi settings and the accounts file (where Android 4.2 and later keep it) go through the
 * device's app-data daemon (its stand-in on the start's device): backed up to the SD card with their categories
 * ticked, removed, and restored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataJobTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void appDataWifiAndAccountsFilesComeBackAfterBackupAndRestore() throws Exception {
		StartApp.setUpDevice();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000); // room on the device to work in
		install("com.example.notes");
		File notes = write("data/com.example.notes/shared_prefs/notes.xml", "<map><string name=\"last\">milk</string></map>");
		File wifi = write("misc/wifi/wpa_supplicant.conf", "network={\n\tssid=\"home\"\n}\n");
		File accounts = write("system/users/0/accounts.db", "accounts of owner@example.com");
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		StartApp.drive(home, true);

		home.findViewById(R.id.home_backup).performClick();
		Activity files = StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.FilesystemSdCard));
		Activity complete = StartApp.newBackup(files, "apps", Category.ApplicationsDownloaded, Category.SystemSettings);
		assertEquals(complete.getString(R.string.operation_complete_backup_title), titleOf(complete));

		// The device is reset: the files are gone, no account is signed in, and the app starts afresh (a new process
		// reads the account list again; the app keeps it for the process's life).
		notes.delete();
		wifi.delete();
		accounts.delete();
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		Field accountCache = com.belvirix.android.content.AccountManager.class.getDeclaredField("accountCache");
		accountCache.setAccessible(true);
		accountCache.set(null, null);

		home.findViewById(R.id.home_restore).performClick();
		files = StartApp.open(StartApp.chooseLocation(StartApp.open(home), OperationLocationType.FilesystemSdCard));
		complete = StartApp.restoreFirst(files);
		assertEquals(complete.getString(R.string.operation_complete_restore_title), titleOf(complete));
		assertEquals("<map><string name=\"last\">milk</string></map>", read(notes));
		assertEquals("network={\n\tssid=\"home\"\n}\n", read(wifi));
		assertEquals("accounts of owner@example.com", read(accounts));
	}

	/** An app that came with the device (its package is on the system image), version 1.0. */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		info.applicationInfo.sourceDir = "/system/app/Notes.apk";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** A file on the device, by its path under the device's /data. */
	private static File write(String path, String content) throws Exception {
		File file = new File(Environment.getDataDirectory(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static String titleOf(Activity complete) {
		return ((TextView) complete.findViewById(R.id.operation_complete_title)).getText().toString();
	}
}
