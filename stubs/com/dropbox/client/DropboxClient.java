// Stand-in for the old Dropbox v0 Java client (no Maven registry serves it).
package com.dropbox.client;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Stand-in for the old Dropbox v0 Java client's DropboxClient: signed calls to the API server
 * (config "server") and the content server (config "content_server", else "server"), both on
 * config "port" (a Long).
 */
public class DropboxClient {
	private final Map config;
	private final Authenticator auth;

	public DropboxClient(Map config, Authenticator auth) {
		this.config = config;
		this.auth = auth;
	}

	/**
	 * Returns the account's details as parsed JSON (numbers as Long), e.g. "quota_info" holding
	 * "quota" and "normal".
	 */
	public Map accountInfo(boolean statusInResponse, String callback) throws IOException, DropboxException {
		HttpResponse response = execute(new HttpGet(url("server", RESTUtility.buildURL("/account/info", 0,
				new Object[] {"status_in_response", String.valueOf(statusInResponse), "callback", callback}))));
		String body = RESTUtility.readResponse(response);
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new DropboxException(response.getStatusLine().getReasonPhrase(), response.getStatusLine().getStatusCode());
		}
		try {
			return (Map) new JSONParser().parse(body);
		} catch (ParseException e) {
			throw new DropboxException(e);
		}
	}

	/**
	 * Uploads file into the folder path under root, named fileName.
	 */
	public HttpResponse putFile(String root, String path, File file, String fileName) throws IOException, DropboxException {
		HttpPost post = new HttpPost(url("content_server", RESTUtility.buildURL("/files/" + root + path, 0, new Object[] {"file", fileName})));
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new FileBody(file, fileName, "application/octet-stream", null));
		post.setEntity(entity);
		return execute(post);
	}

	public HttpResponse getFile(String root, String path) throws IOException, DropboxException {
		return execute(new HttpGet(url("content_server", RESTUtility.buildURL("/files/" + root + path, 0, null))));
	}

	/**
	 * Gets the bytes from begin to end, both inclusive; a null end reads to the end of the file.
	 */
	public HttpResponse getFileRanged(String root, String path, long begin, Long end) throws IOException, DropboxException {
		HttpGet get = new HttpGet(url("content_server", RESTUtility.buildURL("/files/" + root + path, 0, null)));
		get.setHeader("Range", "bytes=" + begin + "-" + (end == null ? "" : end.toString()));
		return execute(get);
	}

	private String url(String serverKey, String target) {
		String host = (String) (config.get(serverKey) != null ? config.get(serverKey) : config.get("server"));
		return RESTUtility.buildFullURL(RESTUtility.secureProtocol(), host, ((Long) config.get("port")).intValue(), target);
	}

	private HttpResponse execute(HttpUriRequest request) throws IOException, DropboxException {
		try {
			auth.sign(request);
		} catch (OAuthException e) {
			throw new DropboxException(e);
		}
		return RESTUtility.getClient().execute(request);
	}
}
