// Stand-in for the Android half of the Dropbox SDK 1.x (no Maven registry serves it).
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;

/**
 * Stand-in for the Android half of the Dropbox SDK 1.x: a session on the real AbstractSession whose sign-in is a
 * plain stand-in for Dropbox's sign-in service: startAuthentication accepts the user at once and grants a new access
 * token pair; once the session holds a pair, authentication has succeeded. The setting dropbox.server (a system
 * property, HOST:PORT) points the library at a replacement server: the API and content servers are HOST, and the
 * https://HOST:443 URLs that dropbox-client builds go to PORT there over plain HTTP. Without it the session talks to
 * Dropbox's servers as AbstractSession does.
 */
public class AndroidAuthSession extends AbstractSession {
	public static final String SERVER_PROPERTY = "dropbox.server";

	private HttpClient localClient;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		super(appKeyPair, type, accessTokenPair);
	}

	/**
	 * Signs in: the stand-in accepts the user at once with a new token pair.
	 */
	public void startAuthentication(Context context) {
		setAccessTokenPair(new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
	}

	public boolean authenticationSuccessful() {
		return getAccessTokenPair() != null;
	}

	/**
	 * Completes the sign-in and returns the account's id, here the key of the token pair.
	 */
	public String finishAuthentication() {
		return getAccessTokenPair().key;
	}

	@Override
	public String getAPIServer() {
		String server = System.getProperty(SERVER_PROPERTY);
		return server == null ? super.getAPIServer() : server.substring(0, server.lastIndexOf(':'));
	}

	@Override
	public String getContentServer() {
		String server = System.getProperty(SERVER_PROPERTY);
		return server == null ? super.getContentServer() : server.substring(0, server.lastIndexOf(':'));
	}

	@Override
	public synchronized HttpClient getHttpClient() {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null) {
			return super.getHttpClient();
		}
		if (localClient == null) {
			final int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("https", 443, new SchemeSocketFactory() {
				public Socket createSocket(HttpParams params) {
					return new Socket();
				}

				public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local,
						HttpParams params) throws IOException {
					socket.connect(new InetSocketAddress(remote.getAddress(), port));
					return socket;
				}

				public boolean isSecure(Socket socket) {
					return false;
				}
			}));
			localClient = new DefaultHttpClient(new PoolingClientConnectionManager(schemes), null);
		}
		return localClient;
	}
}
