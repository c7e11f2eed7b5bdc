package com.belvirix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for the online service: availability, roaming and Wi-Fi.
 */
public class NetworkHelper {

	/**
	 * True when some network is connected, of any type.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return com.belvirix.android.network.NetworkHelper.isNetworkAvailable(context);
	}

	/**
	 * True when the active network is connected while roaming.
	 */
	public static boolean isNetworkRoaming(Context context) {
		NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected() && networkInfo.isRoaming();
	}

	public static boolean isWiFiAvailable(Context context) {
		NetworkInfo networkInfo = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null && networkInfo.isConnected();
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
