package com.belvirix.onlineservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;

import com.belvirix.network.NetworkHelper;

import java.util.Random;
import java.util.logging.Logger;

/**
 * Stores information about an individual upload.
 */
public class UploadInfo {
	Logger logger = Logger.getLogger(UploadInfo.class.getName());
	
	/**
	 * The generator is shared by all instances and seeded from uptime.
	 */
	private static Random sRandom = new Random(SystemClock.uptimeMillis());
	
	private Context context;
	
	public final IUploadManager uploadManager;
	public String fileName;
	public String destinationData;
	public String packageName;
	public String className;
	public String extras;
	public int    control;
	public int    status;
	public int    numFailed;
	public int    retryAfter;
	public long   lastMod;
	public int    id;
	public UploadThread uploadThread;
	public volatile boolean hasActiveThread;
	/**
	 * A per-upload random value in 0..1000 that spreads the backoff delays of different uploads
	 * apart.
	 */
	protected int fuzz;
	
	public UploadInfo(
			Context context,
			IUploadManager uploadManager, int id, String fileName, int status, int control, int numFailed, int retryAfter,
			long lastMod, String packageName, String className, String extras, String destinationData) {
		this.context = context;
		this.uploadManager=uploadManager;
		this.fileName=fileName; 
		this.id=id;
		this.status=status;
		this.control=control;
		this.retryAfter=retryAfter;
		this.numFailed=numFailed;
		this.lastMod=lastMod;
		this.packageName=packageName;
		this.className=className;
		this.extras=extras;
		this.destinationData=destinationData;
		this.hasActiveThread=false; 
		this.fuzz = sRandom.nextInt(1001);
	}
	
	@Override
	public String toString() {
		return "UploadInfo [className=" + className + ", control=" + control
				+ ", hasActiveThread=" + hasActiveThread + ", id=" + id
				+ ", lastMod=" + lastMod + ", numFailed=" + numFailed
				+ ", packageName=" + packageName + ", retryAfter=" + retryAfter
				+ ", status=" + status + "]";
	}

	/**
	 * This differs from isReadyToRestart only in also accepting 192: an entry found running when
	 * first loaded was interrupted and must be started again.
	 */
	public boolean isReadyToStart(long now) {
		if (control == 1) {
			// the transfer is paused, so it's not going to start
			logger.finest("the transfer is paused, so it's not going to start");
			return false;
		}
		
		if (status == 0) {
			// status hasn't been initialized yet, this is a new transfer
			logger.finest("status hasn't been initialized yet, this is a new transfer");
			return true;
		}
		
		if (status == 190) {
			// transfer is explicit marked as ready to start
			logger.finest("transfer is explicit marked as ready to start");
			return true;
		}
		
		if (status == 192) {
			// download was interrupted (process killed, loss of power) while it was running,
			// without a chance to update the database
			logger.finest("download was interrupted (process killed, loss of power) while it was running, without a chance to update the database");
			return true;
		}
		
		if (status == 193) {
			if (numFailed == 0) {
				// download is waiting for network connectivity to return before it can resume
				logger.finest("download is waiting for network connectivity to return before it can resume");
				return true;
			}
			
			// Callers reach this only with numFailed > 0. With numFailed 0 the shift below would
			// be by -1.
			if (restartTime() < now) {
				// download was waiting for a delayed restart, and the delay has expired
				logger.finest("download was waiting for a delayed restart, and the delay has expired");
				return true;
			}
		}
		
		logger.finest("not ready to start");
		return false;
	}
	
	public boolean isReadyToRestart(long now) {
		if (control == 1) {
			// the transfer is paused, so it's not going to restart
			logger.finest("the transfer is paused, so it's not going to restart");
			return false;
		}
		
		if (status == 0) {
			// transfer hadn't been initialised yet
			logger.finest("transfer hadn't been initialised yet");
			return true;
		}
		
		if (status == 190) {
			// transfer is explicit marked as ready to start
			logger.finest("transfer is explicit marked as ready to start");
			return true;
		}
		
		if (status == 193) {
			if (numFailed == 0) {
				// transfer is waiting for network connectivity to return before it can resume
				logger.finest("transfer is waiting for network connectivity to return before it can resume");
				return true;
			}
			
			if (restartTime() < now) {
				// transfer was waiting for a delayed restart, and the delay has expired
				logger.finest("transfer was waiting for a delayed restart, and the delay has expired");
				return true;
			}
		}
		
		logger.finest("not ready to restart");
		return false;
	}

	public boolean canUseNetwork(boolean isNetworkAvailable, boolean isNetworkRoaming) {
		if (isNetworkAvailable == false) {
			return false;
		}
		
		// The wifi-only preference is reread on every call, so a change takes effect on the next
		// update pass.
		String prefsName = context.getPackageName() + "_preferences";
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		boolean wifiOnly = prefs.getBoolean("prefOnlineConnectWifiOnly", false);
		
		if (wifiOnly) {
			logger.finest("Can only use WiFi for upload");
			
			return NetworkHelper.isWiFiAvailable(context);
		}
		
		logger.finest("Can use any connection for upload");
		
		return true;
	}

	/**
	 * An explicit retryAfter wins. Otherwise the delay doubles per failure. For example, fuzz 500
	 * and numFailed 3 give 240 * 1500 * 4 = 1,440,000 ms.
	 */
	public long restartTime() {
		if (retryAfter > 0) {
			return lastMod + retryAfter;
		}
		// The product is int arithmetic. With fuzz at its maximum of 1000 it fits in an int only
		// up to numFailed 13 (480000 * 4096).
		return lastMod +
				240 * 
					(1000 + fuzz) *
						(1 << (numFailed - 1));
	}

	/**
	 * Sends an intent informing about the status of the upload.
	 */
	public void sendIntentIfRequested(Uri contentUri, Context context) {
		// A broadcast is sent only when both package and class are set. extras is optional.
		if (packageName != null && className != null) {
			Intent intent = new Intent("com.belvirix.intent.action.NOTIFICATION");
			intent.setClassName(packageName, className);
			
			if (extras != null) {
				intent.putExtra("notificationextras", extras);
			}
			
			intent.putExtra("file_upload_uri", contentUri.toString());
			
			logger.finest("Broadcasting UPLOAD_UPDATE intent: "+intent);
			
			context.sendBroadcast(intent);
		}
	}
}
