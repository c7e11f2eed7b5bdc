/*
 * Wraps an HttpClient response and checks it as soon as it is built, so a response with a status
 * outside 200 to 399 never produces an instance. For such a response it reads the XML body, takes
 * the API error code and info, and throws the matching TitansCloudFilesException subclass. Callers
 * then read a successful body once, either as text, parsed XML or a raw stream.
 */
package com.beltetec.sdk.android.http.utils;

import com.beltetec.sdk.android.exceptions.TCFDeviceAlreadyExistsException;
import com.beltetec.sdk.android.exceptions.TCFFileAlreadyExistsException;
import com.beltetec.sdk.android.exceptions.TCFFileNotFoundException;
import com.beltetec.sdk.android.exceptions.TCFFolderAlreadyExistsException;
import com.beltetec.sdk.android.exceptions.TCFFolderNotFoundException;
import com.beltetec.sdk.android.exceptions.TCFInvalidNameException;
import com.beltetec.sdk.android.exceptions.TCFInvalidUserOrPassword;
import com.beltetec.sdk.android.exceptions.TCFMissingDeviceIdException;
import com.beltetec.sdk.android.exceptions.TCFPostDataValidationErrorException;
import com.beltetec.sdk.android.exceptions.TCFRepositoryNotFoundException;
import com.beltetec.sdk.android.exceptions.TCFServerErrorException;
import com.beltetec.sdk.android.exceptions.TCFServiceUnavailableException;
import com.beltetec.sdk.android.exceptions.TCFURLNotFoundException;
import com.beltetec.sdk.android.exceptions.TCFWrongAPIVersionException;
import com.beltetec.sdk.android.exceptions.TitansCloudFilesException;
import com.beltetec.sdk.android.xml.XMLParserUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class HttpResponseUtil {
	
	/**
	 * The error check reads this response's body, and success accessors read it again.
	 */
	HttpResponse response;
	
	public HttpResponseUtil(HttpResponse response) throws TitansCloudFilesException {
		this.response = response;
		// Constructing the wrapper is the check, so an error status always ends in an exception
		// here.
		checkResponse();
	}
	
	public boolean isOk() {
		int code = response.getStatusLine().getStatusCode();
		// Treats 2xx and 3xx as success; for example 302 passes, while 404 leads to the error
		// path.
		return code >= 200 && code < 400;
	}
	
	/**
	 * Check if a response is not correct and then throwing proper local exception
	 * @throws TitansCloudFilesException
	 */
	private void checkResponse() throws TitansCloudFilesException {
		if(!isOk()) {
			// Reads the body; this path always throws, so no caller reads the body again after
			// this.
			XMLParserUtil parser = getXMLParserUtil();
			if (parser == null) {
				throw new TitansCloudFilesException("Unreadable error response, HTTP status " + response.getStatusLine().getStatusCode());
			}
			try {
				// Integer.parseInt throws NumberFormatException on a missing or non-numeric code;
				// that case is caught and reported as a TitansCloudFilesException.
				int code = Integer.parseInt(parser.getValue("api/error/code"));
				// The info text is used only in the message for unknown codes.
				String message = parser.getValue("api/error/info");
				throwProperException(code, message);
			} catch (NumberFormatException e) {
				throw new TitansCloudFilesException("Error response without numeric code, HTTP status " + response.getStatusLine().getStatusCode());
			}
		}
	}

	/**
	 * Returns string content of the query.
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public String getContent() throws ParseException, IOException {
		// Reads the whole body stream; a streamed body cannot be read a second time, either by
		// this method or by getStream.
		return EntityUtils.toString(response.getEntity());
	}
	/**
	 * Returns xml parser based on object content.
	 * @return
	 */
	public XMLParserUtil getXMLParserUtil() {
		// Any read or parse failure gives null instead of an exception.
		try {
			return new XMLParserUtil(getContent());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns input stream of response content.
	 * @return
	 */
	public InputStream getStream() {
		InputStream stream = null;
		try {
			// Returns null if the content cannot be opened.
			stream = response.getEntity().getContent();
		} catch (IOException e) {
		}
		return stream;		
	}
	
	/**
	 * Throwing proper local exception depending on the code returned from api
	 * 
	 * @param code
	 * @param message
	 * @throws TitansCloudFilesException
	 * @throws TCFRepositoryNotFoundException
	 */
	private void throwProperException(int code, String message) throws TitansCloudFilesException, TCFRepositoryNotFoundException {
		// Codes 1 and 307 give the same exception; any unlisted code gives a generic one, for
		// example 999 with info "Quota" gives "Unknown error(999): Quota".
		switch (code) {
		case 0: 
				throw new TCFServiceUnavailableException();
		case 1: 
				throw new TCFDeviceAlreadyExistsException();
		case 2: 
				throw new TCFWrongAPIVersionException();
		case 3: 
				throw new TCFURLNotFoundException();
		case 4: 
				throw new TCFServerErrorException();
		case 5: 
				throw new TCFMissingDeviceIdException();
		case 6: 
				throw new TCFPostDataValidationErrorException();
		case 102: 
				throw new TCFInvalidUserOrPassword();
		case 206: 
				throw new TCFRepositoryNotFoundException();
		case 307: 
				throw new TCFDeviceAlreadyExistsException();
		case 402: 
				throw new TCFFolderNotFoundException();
		case 403: 
				throw new TCFFileNotFoundException();
		case 404: 
				throw new TCFFolderAlreadyExistsException();
		case 405: 
				throw new TCFFileAlreadyExistsException();
		case 408: 
				throw new TCFInvalidNameException();
		default:
				throw new TitansCloudFilesException(String.format("Unknown error(%d): %s", code, message));
		}
	}

}
