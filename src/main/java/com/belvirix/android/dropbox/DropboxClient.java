/*
 * Wraps DropboxAPI around an AndroidAuthSession built from the app key pair and, when given, a
 * stored access token pair. getFileStreamRanged builds a signed ranged GET and runs it through
 * executeFixed. executeFixed retries only when the HTTP client throws NullPointerException, and it
 * turns SSL, IO and out-of-memory failures into Dropbox exceptions.
 */
package com.belvirix.android.dropbox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxSSLException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DropboxClient extends DropboxAPI<AndroidAuthSession>
{
	public DropboxClient(String key, String secret, String authKey, String authSecret)
	{
		super(buildSession(key, secret, authKey, authSecret));
	}
	
	private static AndroidAuthSession buildSession(String key, String secret, String authKey, String authSecret)
	{
		AppKeyPair appKeyPair = new AppKeyPair(key, secret);
		
		AndroidAuthSession session;
		// Both token parts must be non-null to build an already-linked session; if either is null
		// the session starts without an access token.
		if( authKey != null && authSecret != null ) {
			AccessTokenPair access = new AccessTokenPair(authKey, authSecret);
			session = new AndroidAuthSession(appKeyPair, Session.AccessType.DROPBOX, access);
		}
		else {
			session = new AndroidAuthSession(appKeyPair, Session.AccessType.DROPBOX);
		}
		
		return session;
	}
	
	public List<Entry> files(String path) throws DropboxException
	{
		// The account info result is discarded; only a DropboxException thrown by this call has
		// effect, and it stops the listing.
		this.accountInfo();
		Entry metadata = this.metadata(path, 10000, null, true, null);
		return metadata.contents;
	}
	
	// Opens a ranged download of the file and executes it through executeFixed.
	public DropboxInputStream getFileStreamRanged(String path, String rev,
            long start, Long size) throws DropboxException {
        assertAuthenticated();
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        
        String url = "/files/" + session.getAccessType() + path;
        String[] params = new String[] {"rev", rev, "locale",
                session.getLocale().toString() };
        
        String target = RESTUtility.buildURL(session.getContentServer(), VERSION, url, params);
        HttpGet req = new HttpGet(target);
        
        // Builds the Range value: start 100 with size null gives bytes=100-, an open range to the
        // end of the file; with size 500 it gives bytes=100-500.
        StringBuilder buf = new StringBuilder();
        buf.append("bytes=");
        buf.append(Long.toString(start));
        buf.append("-");
        if( size != null ) {
        	buf.append(size.toString());
        }
        
        req.addHeader(new BasicHeader("Range", buf.toString()));
        session.sign(req);
        
        // Passing -1 leaves the session's own timeout in place; the caller owns the returned
        // stream and the open response behind it.
        HttpResponse response = executeFixed(session, req, -1);
        return new DropboxInputStream(req, response);
    }
	
	// Executes the request, retrying up to five times while the HTTP client throws NullPointerException.
	public static HttpResponse executeFixed(Session session, HttpUriRequest request, int read_timeout_millis) throws DropboxException {
        HttpClient httpClient = session.getHttpClient();
        HttpResponse response = null;
        session.setRequestTimeout(request);
        
        // Only a non-negative value overrides the socket read timeout on this request; -1 keeps
        // whatever setRequestTimeout applied.
        if( read_timeout_millis >= 0 ) {
        	HttpParams httpParams = request.getParams();
        	HttpConnectionParams.setSoTimeout(httpParams, read_timeout_millis);
        }

        try {
        	final int nbTries = 5;
        	
        	int trial = 0;
        	// Any IOException from execute leaves the loop at once through the outer catch; only a
        	// NullPointerException leads to another attempt, up to five in all.
        	while (response == null && trial < nbTries ) {
        		try { 
        			response = httpClient.execute(request);
        		}
        		catch( NullPointerException e ) {
        			// retried on the next pass
        		}
        		
        		trial++;
        	}
        	
        	// Already tried several times
        	if( response == null ) {
              throw new DropboxIOException("Apache HTTPClient encountered an error. No response, try again.");
        	}
        	
            // Both 200 and the 206 partial-content status of a ranged read count as success; the
            // parseAsJSON result is dropped, so only what it throws matters.
            if (response.getStatusLine().getStatusCode() != 200
                    && response.getStatusLine().getStatusCode() != 206) {
                // Parse the error body of an unsuccessful response
                RESTUtility.parseAsJSON(response);
            }
        } catch (SSLException e) {
            throw new DropboxSSLException(e);
        } catch (IOException e) {
            throw new DropboxIOException(e);
        } catch (OutOfMemoryError e) {
            throw new DropboxException(e);
        }

        return response;
    }
}
