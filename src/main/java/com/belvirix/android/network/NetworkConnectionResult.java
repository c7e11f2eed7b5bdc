package com.belvirix.android.network;

/**
 * Outcome of a NetworkConnectionHelper wait.
 */
public class NetworkConnectionResult {

	private final boolean connected;

	public NetworkConnectionResult(boolean connected) {
		this.connected = connected;
	}

	/**
	 * False when the wait timed out or was cancelled.
	 */
	public boolean isConnected() {
		return connected;
	}
}
