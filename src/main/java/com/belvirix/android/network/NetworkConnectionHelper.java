package com.belvirix.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/**
 * Waits in the background until a network of one of the types passed to execute
 * (ConnectivityManager.TYPE_*) is connected, or until the maximum wait time has passed.
 * While waiting it publishes the remaining time in milliseconds about once a second.
 * Subclasses receive the outcome in onPostExecute. Like any AsyncTask it runs only once.
 */
public abstract class NetworkConnectionHelper extends AsyncTask<Integer, Integer, NetworkConnectionResult> {

	/**
	 * Two minutes, unless setMaximumWaitTime says otherwise.
	 */
	private static final int DEFAULT_MAXIMUM_WAIT_TIME = 2 * 60 * 1000;

	private static final long PROGRESS_INTERVAL = 1000;

	private final Context context;
	private final Object connectivityChanged = new Object();
	private boolean receiverRegistered;
	private int maximumWaitTime = DEFAULT_MAXIMUM_WAIT_TIME;

	/**
	 * Connectivity broadcasts end the current pause early, so a new connection is seen at once.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (connectivityChanged) {
				connectivityChanged.notifyAll();
			}
		}
	};

	public NetworkConnectionHelper(Context context) {
		this.context = context;
	}

	/**
	 * In milliseconds; applies to the next execute.
	 */
	public void setMaximumWaitTime(int maximumWaitTime) {
		this.maximumWaitTime = maximumWaitTime;
	}

	public boolean isRunning() {
		return getStatus() == Status.RUNNING;
	}

	/**
	 * Stops listening for connectivity changes. Also done when the wait ends.
	 */
	public synchronized void unregisterReceiver() {
		if (receiverRegistered) {
			receiverRegistered = false;
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onPreExecute() {
		synchronized (this) {
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			receiverRegistered = true;
		}
	}

	@Override
	protected NetworkConnectionResult doInBackground(Integer... networkTypes) {
		long end = now() + maximumWaitTime;
		try {
			while (!isCancelled()) {
				if (isConnected(networkTypes)) {
					return new NetworkConnectionResult(true);
				}

				long remaining = end - now();
				if (remaining <= 0) {
					break;
				}
				publishProgress((int) remaining);

				synchronized (connectivityChanged) {
					connectivityChanged.wait(Math.min(remaining, PROGRESS_INTERVAL));
				}
			}
		} catch (InterruptedException e) {
			// cancel(true) interrupts the wait
		} finally {
			unregisterReceiver();
		}
		return new NetworkConnectionResult(false);
	}

	/**
	 * Milliseconds from a monotonic clock, which changes to the wall clock do not move.
	 */
	private static long now() {
		return System.nanoTime() / 1000000;
	}

	private boolean isConnected(Integer... networkTypes) {
		ConnectivityManager connectivityManager = NetworkHelper.getConnectivityManager(context);
		for (Integer networkType : networkTypes) {
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}
}
