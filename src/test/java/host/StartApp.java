package host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.categories.DataCategory;
import com.belvirix.online.service.UploadService;
import com.belvirix.online.service.UploadThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start: Robolectric is the app's host here. Run with `mvn -B test -Dtest=StartApp`. It starts the Application
 * from the manifest, registers the device-data stand-in and an SD card, points the update check at the update server's
 * stand-in, opens the launcher activity, plays the host's part for the
 * activities the app starts for a result (the EULA is accepted as a user would), prints what each screen shows and
 * saves a picture of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		setUpDevice();
		Activity home = Robolectric.buildActivity(SpriteBackup.class).setup().get();
		drive(home, true);
		show(home, "home");
	}

	/**
	 * The device: registers the device-data stand-in under the authorities of the device's own providers, mounts
	 * an empty removable SD card, the same folder each time (the app keeps the storage it detects first for the whole
	 * process), and holds a Google account, as a device signed in to Google does (tokens for it: GoogleAuthenticator).
	 * Its data folder (Environment.getDataDirectory(), target/data) starts empty, and the app-data daemon's stand-in
	 * (stubs/host/AppDataDaemon) serves it.
	 */
	public static DeviceDataProvider setUpDevice() {
		File sdCard = new File("target/sdcard").getAbsoluteFile();
		sdCard.mkdirs();
		empty(sdCard);
		ShadowEnvironment.setExternalStorageDirectory(sdCard.toPath());
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceDataProvider provider = new DeviceDataProvider();
		ProviderInfo info = new ProviderInfo();
		info.authority = String.join(";", DeviceDataProvider.AUTHORITIES);
		provider.attachInfo(RuntimeEnvironment.getApplication(), info);
		for (String authority : DeviceDataProvider.AUTHORITIES)
			ShadowContentResolver.registerProviderInternal(authority, provider);
		setUpUpdateServer();
		setUpAppDataDaemon();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("owner@example.com", "com.google"));
		return provider;
	}

	/** The update server's stand-in (stubs/host/UpdateServer), one for the sandbox. */
	public static UpdateServer updateServer;

	/**
	 * Points the app's update check at the update server's stand-in on 127.0.0.1, whose latest release of the app is
	 * the installed version until a test releases another.
	 */
	private static void setUpUpdateServer() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			if (updateServer == null)
				updateServer = new UpdateServer();
			updateServer.release(app.getPackageName(), app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		app.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE).edit().putString("update_server_host", updateServer.getHost())
				.putInt("update_server_port", updateServer.getPort()).commit();
	}

	/** The app-data daemon's stand-in (stubs/host/AppDataDaemon), one for the sandbox. */
	public static AppDataDaemon appDataDaemon;

	/** Empties the device's data folder and starts the app-data daemon's stand-in on its reserved socket "spritebud". */
	private static void setUpAppDataDaemon() {
		empty(Environment.getDataDirectory());
		try {
			if (appDataDaemon == null)
				appDataDaemon = new AppDataDaemon(Environment.getDataDirectory(), ShadowLocalSocket.reserved("spritebud"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Empties the folder (a stand-in's account or a test's files) and returns it. */
	public static File emptyFolder(String path) {
		File folder = new File(path).getAbsoluteFile();
		empty(folder);
		return folder;
	}

	private static void empty(File folder) {
		File[] files = folder.listFiles();
		if (files != null)
			for (File file : files) {
				empty(file);
				file.delete();
			}
	}

	/** Runs the main looper until the activity finishes or no background task is left to post back (30 s at most). */
	public static void settle(Activity activity) throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (!activity.isFinishing() && quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(50);
		}
	}

	/**
	 * Starts each activity that the caller starts for a result, hands its result back, and goes on until the caller
	 * starts no more. A screen that waits for the user is shown; the EULA is then accepted or rejected.
	 */
	public static void drive(Activity caller, boolean acceptEula) throws Exception {
		ShadowActivity shadow = shadowOf(caller);
		for (int step = 0; step < 10 && !caller.isFinishing(); step++) {
			settle(caller);
			ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
			if (next == null) break;
			if (next.requestCode < 0) {
				System.out.println("[start] also opened: " + next.intent.getComponent().getShortClassName());
				continue;
			}
			Activity child = Robolectric.buildActivity(
					Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent)
					.setup().get();
			settle(child);
			if (!child.isFinishing()) {
				show(child, child.getClass().getSimpleName());
				View button = child.findViewById(acceptEula ? com.belvirix.backup.R.id.eula_accept
						: com.belvirix.backup.R.id.eula_reject);
				if (button == null) break;
				System.out.println("[start] clicks: " + ((TextView) button).getText());
				button.performClick();
			}
			shadow.receiveResult(next.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		}
		settle(caller);
	}

	/** Opens the screen that the given one (or the application, for screens it starts) started last. */
	public static Activity open(Activity from) throws Exception {
		settle(from);
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no screen started by " + from.getClass().getSimpleName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		settle(screen);
		return screen;
	}

	/** Taps a row of a list on the screen. */
	public static void clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** Taps the location of the given type in the location list. */
	public static Activity chooseLocation(Activity locations, OperationLocationType type) throws InterruptedException {
		ListView list = (ListView) locations.findViewById(R.id.location_selection_list);
		for (int i = 0; i < list.getCount(); i++)
			if (((IOperationLocation) list.getItemAtPosition(i)).getType() == type)
				clickRow(locations, R.id.location_selection_list, i);
		settle(locations);
		return locations;
	}

	/**
	 * A new backup from a location's file list: names it, ticks just the given categories (none given: the default
	 * selection), continues, and returns the result screen.
	 */
	public static Activity newBackup(Activity files, String name, Category... categories) throws Exception {
		clickRow(files, R.id.file_list_list, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtBackupFileName)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity data = open(files);
		ListView list = (ListView) data.findViewById(R.id.data_selection_list);
		for (int i = 0; categories.length > 0 && i < list.getCount(); i++) {
			DataCategory row = (DataCategory) list.getItemAtPosition(i);
			if (!row.isDisabled() && row.isSelected() != Arrays.asList(categories).contains(row.getCategory()))
				clickRow(data, R.id.data_selection_list, i);
		}
		data.findViewById(R.id.button_continue).performClick();
		return open(open(data)); // progress, then the result screen
	}

	/**
	 * A restore from a location's file list: the first file, its data selection as offered, continue, confirm the
	 * restore warning; returns the result screen.
	 */
	public static Activity restoreFirst(Activity files) throws Exception {
		clickRow(files, R.id.file_list_list, 0);
		Activity data = open(files);
		data.findViewById(R.id.button_continue).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return open(open(data)); // progress, then the result screen
	}

	/** Column/value pairs; numbers go in as numbers, as the device's typed columns hold them. */
	public static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] instanceof Integer)
				values.put((String) pairs[i], (Integer) pairs[i + 1]);
			else
				values.put((String) pairs[i], (String) pairs[i + 1]);
		return values;
	}

	/** Wi-Fi connected: online backups wait for it unless the user allows mobile data. */
	public static void connectWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
	}

	/**
	 * Starts the upload service that the upload provider asked for, as the system would, and returns the upload's
	 * status once it has completed (30 s at most).
	 */
	public static int runUploads() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = null;
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;)
			if (UploadService.class.getName().equals(next.getComponent().getClassName()))
				service = next;
		if (service == null)
			throw new AssertionError("upload service not started");
		ServiceController<UploadService> running = Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		int status = uploadStatus();
		running.destroy(); // a service left running would take the next test's uploads for its own
		return status;
	}

	/** The upload's status once it has completed (30 s at most). */
	public static int uploadStatus() throws InterruptedException {
		int status = 0;
		for (long end = System.currentTimeMillis() + 30000; !UploadsContract.isStatusCompleted(status) && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			Cursor upload = RuntimeEnvironment.getApplication().getContentResolver().query(
					UploadsContract.Upload.getContentUri(), new String[] { "status" }, null, null, null);
			status = upload.moveToFirst() ? upload.getInt(0) : 0;
			upload.close();
		}
		// The upload's thread ends after it writes the status; one left running would write into the next test's rows.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof UploadThread)
				thread.join(10000);
		return status;
	}

	/** Prints the texts that the activity's window shows and saves a picture of it as target/NAME.png. */
	public static List<String> show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("[start] screen " + name + (activity.isFinishing() ? " (finished)" : "") + ": " + texts);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			new File("target").mkdirs();
			FileOutputStream out = new FileOutputStream("target/" + name + ".png");
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof WebView)
			texts.add("page " + shadowOf((WebView) view).getLastLoadedUrl());
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
