package com.belvirix.backup.updatenotification;

import com.belvirix.diagnostics.UpdateException;

import java.io.IOException;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class UpdateHelper {

	private static Logger logger = Logger.getLogger(UpdateHelper.class.getName());
	
	/** Given a specific query URI this method queries the update server.
	 * 
	 * @param uri Address of the update server.
	 * @return Returns a string containing the URI for the new update.
	 * @throws UpdateException Thrown if the server is not reachable.
	 */
	public String checkForUpdate(URI uri) throws UpdateException{

		String updateLocation = null;


		DefaultHttpClient client = null;
		try {
			//We cannot use the defualt client as it will follow the redirect;
			//We need to capture the location header and parse this out.
			//This is used to work out the location of the new release.
			client = new UpdateHttpClient();
			HttpGet request = new HttpGet(uri);
			HttpResponse response = client.execute(request);

			//Check the response for a 302;
			switch(response.getStatusLine().getStatusCode())
			{
			case HttpStatus.SC_MOVED_TEMPORARILY:
				Header location = response.getFirstHeader("Location");
				updateLocation = location.getValue();
				break;
			case HttpStatus.SC_NOT_FOUND:
				logger.log(Level.SEVERE,"Product not found on update server(404): " + uri.toString());
				break;
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				throw new UpdateException("Error update server not available(503): " + uri.toString());
			case HttpStatus.SC_BAD_REQUEST:
				throw new UpdateException("Error communicating with update server(400): " + uri.toString());

			}

		} catch (IOException e) {
			throw new UpdateException("Unable to read from update server: " + uri.toString(),e);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return updateLocation;
	}

	/**
	 * This is a custom decendent of the default Http Client that overrides the
	 * default redirect handling. this allows us to capture the redirect
	 * header and parse out the location.
	 *
	 */
	class UpdateHttpClient extends DefaultHttpClient{

		UpdateHttpClient() {
			//HttpClient 4.1 and later no longer ask createRedirectHandler() for the handler; it is set here.
			setRedirectHandler(createRedirectHandler());
		}

		protected RedirectHandler createRedirectHandler() {
			return new UpdateRedirectHandler();
		}

		class UpdateRedirectHandler extends DefaultRedirectHandler{
			@SuppressWarnings("deprecation")
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {

				if (response.getStatusLine().getStatusCode()==HttpStatus.SC_MOVED_TEMPORARILY )
				{
					//Do not follow a 302; the caller reads its Location header.
					return false;
				}

				return super.isRedirectRequested(response, context);
			}
		}
	}
}
