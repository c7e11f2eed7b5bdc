// Stand-in for the old Dropbox v0 Java client (no Maven registry serves it).
package com.dropbox.client;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the old Dropbox v0 Java client's RESTUtility: URL building and plain HTTP helpers.
 */
public class RESTUtility {

	public static String secureProtocol() {
		return "https";
	}

	public static String buildFullURL(String protocol, String host, int port, String target) {
		return protocol + "://" + host + ":" + port + target;
	}

	/**
	 * params holds name/value pairs one after the other; pairs whose value is null are left out.
	 * For example "/account", 0, {"email", "a@b.c"} gives "/0/account?email=a%40b.c".
	 */
	public static String buildURL(String path, int apiVersion, Object[] params) {
		StringBuilder url = new StringBuilder("/").append(apiVersion).append(path);
		char separator = '?';
		for (int i = 0; params != null && i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				try {
					url.append(separator).append(URLEncoder.encode(params[i].toString(), "UTF-8"))
						.append('=').append(URLEncoder.encode(params[i + 1].toString(), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
				separator = '&';
			}
		}
		return url.toString();
	}

	public static HttpClient getClient() {
		return new DefaultHttpClient();
	}

	public static String readResponse(HttpResponse response) throws IOException {
		return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
	}
}
