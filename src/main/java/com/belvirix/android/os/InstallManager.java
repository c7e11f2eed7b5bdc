package com.belvirix.android.os;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Installs APK files through the PackageInstaller without asking the user, which needs the
 * INSTALL_PACKAGES permission. Each result reaches the observer given with the install.
 */
public class InstallManager {
	private static final Logger logger = Logger.getLogger(InstallManager.class.getName());

	private static final String ACTION_INSTALL_COMPLETE = InstallManager.class.getName() + ".INSTALL_COMPLETE.";

	private final Context context;

	public InstallManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns once the install is committed; the observer is called when it finishes. flags are
	 * PackageManager INSTALL_* flags, added to the session's own.
	 */
	public void installPackage(File apkFile, int flags, final OnInstalledPackage observer) {
		PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
		PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
		params.installFlags |= flags;

		PackageInstaller.Session session = null;
		try {
			int sessionId = packageInstaller.createSession(params);
			session = packageInstaller.openSession(sessionId);

			InputStream in = new FileInputStream(apkFile);
			try {
				OutputStream out = session.openWrite(apkFile.getName(), 0, apkFile.length());
				try {
					byte[] buffer = new byte[65536];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					session.fsync(out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}

			// One action per session, so each result reaches the observer of its own install.
			String action = ACTION_INSTALL_COMPLETE + sessionId;
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					context.unregisterReceiver(this);
					observer.packageInstalled(
							intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
							intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE));
				}
			}, new IntentFilter(action));

			Intent resultIntent = new Intent(action).setPackage(context.getPackageName());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			session.commit(pendingIntent.getIntentSender());
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Unable to install " + apkFile, e);
			if (session != null) {
				session.abandon();
			}
			observer.packageInstalled(null, PackageInstaller.STATUS_FAILURE);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
}
