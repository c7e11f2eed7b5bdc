/*
 * Builds and sends HTTP requests with Apache HttpClient and wraps each response in
 * HttpResponseUtil. The constructor fills a header map with accept, user agent, API version and an
 * optional token, and execute copies that map onto every request. Each get, post, put and delete
 * overload delegates to its fullest form, which builds the query or body and then calls execute. A
 * post with a file sends a multipart body and reports upload percent to a ProgressCommand kept in
 * a field. Send failures and error responses reach the caller as TitansCloudFilesException or a
 * subclass.
 */
package com.beltetec.sdk.android.http.utils;

import com.beltetec.sdk.android.exceptions.TitansCloudFilesException;
import com.beltetec.sdk.android.util.HashUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpRequestUtil {

	/**
	 * Public and shared by all requests from this instance, so a header added or removed here
	 * applies to every later call.
	 */
	public HashMap<String, String> headers = new HashMap<String, String>(); 
	/**
	 * Used for the query string, the form body, each multipart text part and the file part.
	 */
	private String charset = "UTF-8";
	/**
	 * Set by each post that has a file; the progress listener reads this field at every callback,
	 * not the command argument it was created with.
	 */
	private ProgressCommand progressCommand;
	
	public HttpRequestUtil(String token) {
		headers.put("Accept", "text/xml; charset=UTF-8");
		headers.put("User-Agent", "TCF-SDK-Android/1.2");
		headers.put("X-API-Version", "1");
		
		// Without a token no X-Token header is sent.
		if(token != null)
			headers.put("X-Token", token);
	}
	
	public HttpRequestUtil() {
		this(null);
	}
	
	/**
	 * Adding URL parameters and earlier parsing them
	 * 
	 * @param parameters
	 * @return
	 */
	private HttpParams getParams(HashMap<String, String> parameters) {
		// Copies every entry into HttpClient request parameters; get also puts the same entries
		// into the query string.
		HttpParams params = new BasicHttpParams();
		for(String key : parameters.keySet())
			params.setParameter(key, parameters.get(key));
		return params;
	}
	
	/**
	 * Preparing POST parameters
	 * 
	 * @param data
	 * @return
	 */
	private List<NameValuePair> preparePayload(HashMap<String, String> data) {
		// Pairs follow HashMap iteration order, so field order in the query or body is not fixed.
		List<NameValuePair> payload = new ArrayList<NameValuePair>();
		for(String key : data.keySet())
			payload.add(new BasicNameValuePair(key, data.get(key)));
		return payload;
	}
	
	/**
	 * Execute HTTP request
	 * 
	 * @param request
	 * @return
	 */
	private HttpResponseUtil execute(HttpUriRequest request) throws TitansCloudFilesException {
		// A new client is made for every request, so no connection or cookie state carries over
		// between calls.
		HttpClient client = new DefaultHttpClient();
		for(String key : headers.keySet())
			request.setHeader(key, headers.get(key));
		try {
			// The HttpResponseUtil constructor checks the status and may throw a typed exception
			// instead of returning.
			return new HttpResponseUtil(client.execute(request));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Protocol and I/O failures are wrapped so that callers only handle
			// TitansCloudFilesException.
			throw new TitansCloudFilesException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new TitansCloudFilesException(e);
		}
	}
	
	/**
	 * Executing GET method
	 * 
	 * @param uri
	 * @return
	 */
	public HttpResponseUtil get(String uri) throws TitansCloudFilesException {
		return get(uri, null);
	}
	
	/**
	 * Executing GET method
	 * 
	 * @param uri
	 * @param parameters
	 * @return
	 */
	public HttpResponseUtil get(String uri, HashMap<String, String> parameters) throws TitansCloudFilesException {
		// Appends with & if the URI already has a query; for example "/a?x=1" with {b: "c d"}
		// becomes "/a?x=1&b=c+d". An empty map adds nothing.
		if(parameters != null && !parameters.isEmpty())
			uri += (uri.contains("?") ? "&" : "?") + URLEncodedUtils.format(preparePayload(parameters), charset);
		HttpGet request = new HttpGet(uri);
		if(parameters != null) 
			request.setParams(getParams(parameters));
		return execute(request);
	}
	
	/**
	 * Executing POST method
	 * 
	 * @param uri
	 * @return
	 */
	public HttpResponseUtil post(String uri) throws TitansCloudFilesException {
		return post(uri, null, null, null);
	}
	
	/**
	 * Extending POST method
	 * 
	 * @param uri
	 * @param data
	 * @return
	 */
	public HttpResponseUtil post(String uri, HashMap<String, String> data) throws TitansCloudFilesException {
		return post(uri, data, null, null);
	}
	
	/**
	 * Extending POST method with possibility to adding additional parts 
	 * 
	 * @param uri
	 * @param data
	 * @param file
	 * @return
	 */
	public HttpResponseUtil post(String uri, HashMap<String, String> data, File file) throws TitansCloudFilesException {
		return post(uri, data, file, null);
	}
	
	/**
	 * Extending POST method with possibility to adding additional parts 
	 * 
	 * @param uri
	 * @param data
	 * @param file
	 * @param command
	 * @return
	 */
	public HttpResponseUtil post(String uri, HashMap<String, String> data, File file, ProgressCommand command) throws TitansCloudFilesException {

		// This content type stays when there is no file; the multipart branch replaces it.
		HttpPost request = new HttpPost(uri);		
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		if(data != null) {
			try {
				request.setEntity(new UrlEncodedFormEntity(preparePayload(data), charset));
			} catch (UnsupportedEncodingException e) {
				// On this error the request is still sent, without a form body.
				e.printStackTrace();
			}
		}
		
		if(file != null) {
			// The boundary is a hash of the current time in milliseconds.
			String boundary = HashUtil.getStringHash(Long.toString(new Date().getTime()));
			progressCommand = command;	
			
			/**
			 * Using custom MultipartEntity
			 */
			CustomMultipartEntity mpentity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.forName(charset), new CustomMultipartEntity.ProgressListener() {
		        // Starts at -1 so that the first callback, even at 0 percent, is reported.
		        private int totalTransfered = -1;
		        @Override
	            public void transfered(long num) {
					// Bytes written so far over the full multipart length; for example 512 of 2048
					// gives 25. request.getEntity() is the multipart entity set below by the time
					// bytes are written.
					int percent = (int) ((float) num / request.getEntity().getContentLength() * 100);
	            	if(progressCommand != null) {
	            		// Reports only when the whole percent changes, so there is at most one
	            		// call for each value from 0 to 100.
	            		if(percent != totalTransfered) {
	            			totalTransfered = percent;
	            			progressCommand.execute(totalTransfered, 100);
	            		}
	            	}
	            }
		    });
			/**
			 * Adding Parameters to the POST query
			 */
			if(data != null) {
				// Form fields become text parts because the multipart entity replaces the
				// url-encoded entity set above.
				for(String key : data.keySet()) {
					try {
						mpentity.addPart(key, new StringBody(data.get(key), Charset.forName(charset)));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			FileBody fileBody = new FileBody(file, "binary/octet-stream", charset);
			// The file goes in the part "fullfile", and its name is sent separately in the part
			// "filename".
			mpentity.addPart(new FormBodyPart("fullfile", fileBody)); 
			try {
				mpentity.addPart("filename", new StringBody(file.getName(), Charset.forName(charset)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Overrides the form content type set earlier and tells the server the boundary that
			// separates the parts.
			request.setHeader("Content-Type", "multipart/form-data; boundary="+boundary);
			request.setEntity(mpentity);
		}
		return execute(request);
	}
	
	/**
	 * Executing DELETE method
	 * 
	 * @param uri
	 * @return
	 */
	public HttpResponseUtil delete(String uri) throws TitansCloudFilesException {
		return delete(uri, null);
	}
	
	/**
	 * Executing DELETE method
	 * 
	 * @param uri
	 * @param data
	 * @return
	 */
	public HttpResponseUtil delete(String uri, HashMap<String, String> data) throws TitansCloudFilesException {
		HttpDelete request = new HttpDelete(uri);
		// DELETE data is set only as client parameters and is not added to the URI or a body.
		if(data != null) 
			request.setParams(getParams(data));
		return execute(request);
	}
	
	/**
	 * Executing PUT method
	 * 
	 * @param uri
	 * @return
	 */
	public HttpResponseUtil put(String uri) throws TitansCloudFilesException {
		return put(uri, null);
	}
	
	/**
	 * Executing PUT method
	 * 
	 * @param uri
	 * @param data
	 * @return
	 */
	public HttpResponseUtil put(String uri, HashMap<String, String> data) throws TitansCloudFilesException	 {
		// Same body handling as a post without a file.
		HttpPut request = new HttpPut(uri);
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		if(data != null) {
			try {
				request.setEntity(new UrlEncodedFormEntity(preparePayload(data), charset));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return execute(request);
	}

}
