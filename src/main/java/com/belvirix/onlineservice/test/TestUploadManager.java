/*
 * Runs a scripted fake upload. The destination string is deserialised into TestUploadData, its
 * UUID is looked up or inserted through TestUploads, and the stored attempt count decides whether
 * this call throws the configured error or ends the sequence. Old tracking rows are purged first,
 * then the thread sleeps for the requested delay. A failing attempt saves an incremented count
 * before throwing, so the next call with the same data sees the progress. The final attempt
 * deletes the row, so a later identical call starts over.
 */
package com.belvirix.onlineservice.test;

import android.content.Context;

import com.belvirix.onlineservice.IUploadManager;
import com.belvirix.onlineservice.OnlineConnectionException;
import com.belvirix.onlineservice.OnlineException;
import com.belvirix.util.DataSerialiser;

import java.io.IOException;
import java.util.logging.Logger;

public class TestUploadManager implements IUploadManager {
    private static final Logger logger = Logger.getLogger(TestUploadManager.class.getName());

	@Override
	public void uploadFile(Context context, String destinationData)
			throws OnlineException {
    	TestUploads testUploads = new TestUploads(context);
    	testUploads.clearOldEntries();
		
		@SuppressWarnings("unchecked")
		DataSerialiser<TestUploadData> uploadSerialiser = new DataSerialiser();
		
    	try {
			TestUploadData uploadData = uploadSerialiser.deserialise(destinationData);			

			if(!uploadData.isValid()) {
				throw new IllegalStateException("TestUpload data is not valid");								
			}				
			
			TestUploadContext testContext = testUploads.getOrCreateUpload(uploadData.getId());
			
			// simulate a delay
			Thread.sleep(uploadData.getDelay());
			
			if(uploadData.simulateError()) {
				// Example with retries 2: the first two calls see counts 0 and 1, throw, and save
				// 1 and then 2. The third call sees 2 and falls through to the final run.
				if(testContext.getRetry() < uploadData.getRetries()) {
					logger.finest("Retry #" + testContext.getRetry() + " < " + uploadData.getRetries());
					
					testUploads.retry(testContext);
					
					// simulate error
					simulateResult(uploadData.getErrorType());
					return;
				} else {
					logger.finest("Final run in test upload");
					
					// final run
					testUploads.delete(testContext);						
					
					// The row is already deleted here, so even when this throws, the next call
					// with the same data begins again at count zero.
					if(!uploadData.isSuccessfulAfterRetries()) {
						simulateResult(uploadData.getErrorType());
					}	
					logger.finest("Final run signal success");
				}
			} else {
				logger.fine("TestUpload no error to simulate");
				
				// signal success
				testUploads.delete(testContext);						
			}			
		} catch (IOException e) {
			throw new OnlineException("TestUpload unhandled IOException", e);
		} catch (ClassNotFoundException e) {
			throw new OnlineException("TestUpload unhandled ClassNotFoundException", e);
		} catch (InterruptedException e) {
			throw new OnlineException("TestUpload unhandled InterruptedException", e);
		}    	
	}

	@Override
	public String getDestinationName() {
		return "test";
	}
	
	private void simulateResult(int errorType) throws OnlineException {
		switch(errorType) {
		case TestUploadData.ERROR_TYPE_CONNECTION_EXCEPTION:
			throw new OnlineConnectionException("Test: Lost connection");			
		case TestUploadData.ERROR_TYPE_SERVICE_UNAVAILABLE:
			throw new OnlineException(503, "Test: Service Unavailable");						
		case TestUploadData.ERROR_TYPE_OTHER:
			throw new OnlineException("Test: Unknown error");						
		case TestUploadData.ERROR_TYPE_NO_ERROR:
		// An unknown errorType also lands here, so such an upload still counts retries but never
		// throws.
		default:
			return;
		}
	}
}
