package com.belvirix.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Network availability checks through the ConnectivityManager.
 */
public class NetworkHelper {
	private static final Logger logger = Logger.getLogger(NetworkHelper.class.getName());

	private static final int CONNECT_TIMEOUT_MS = 10000;

	/**
	 * True when some network is connected, of any type.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * True when a network is connected and a TCP connection to host:port opens within ten seconds.
	 * A port below 0 (none given in a URL) means the HTTP port, 80.
	 */
	public static boolean isServerReachable(Context context, String host, int port) {
		if (!isNetworkAvailable(context)) {
			return false;
		}

		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port < 0 ? 80 : port), CONNECT_TIMEOUT_MS);
			return true;
		} catch (IOException e) {
			logger.log(Level.FINE, "Cannot reach " + host + ":" + port, e);
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
