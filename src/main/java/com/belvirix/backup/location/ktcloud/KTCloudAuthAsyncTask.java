/*
 * Runs a two-pass login for the KT cloud location on an AsyncTask. The first pass (argument false)
 * revokes the client's token, registers an OAuth callback that starts a fresh task with true, and
 * asks for user info. The second pass (true) collects the user info produced once OAuth has
 * finished. onPostExecute runs on the UI thread. There it shows the given dialog on error, or
 * stores credentials through OperationLocationKTCloud and calls showLoginSuccess, or simply waits
 * when no user info came back yet. Subclasses supply the success UI and the factory that creates
 * the follow-up task.
 */
package com.belvirix.backup.location.ktcloud;

import android.app.Activity;
import android.os.AsyncTask;

import com.kt.openplatform.sdk.OAuthCallbackListener;
import com.belvirix.android.ktcloud.KTCloudClient;
import com.belvirix.android.ktcloud.KTCloudException;
import com.belvirix.android.ktcloud.KTCloudResponseException;
import com.belvirix.android.ktcloud.model.UserInfo;
import com.belvirix.backup.location.OperationLocationException;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class KTCloudAuthAsyncTask extends
        AsyncTask<Boolean, Void, KTCloudAuthAsyncTask.Result> {
    private static final Logger logger = Logger.getLogger(KTCloudAuthAsyncTask.class.getName());
    
    /**
     * Id of the dialog the activity shows for any failure, including a failure to store
     * credentials.
     */
    private int dialogId;
    protected Activity activity;
    protected KTCloudClient client;
    protected OperationLocationKTCloud locationKTCloud;

    public KTCloudAuthAsyncTask(Activity activity, KTCloudClient client,
            int dialogId, OperationLocationKTCloud locationKTCloud) {
        super();
        
        this.activity = activity;
        this.client = client;
        this.dialogId = dialogId;
        this.locationKTCloud = locationKTCloud;
    }
    
    @Override
    protected Result doInBackground(Boolean... authComplete) {   
        // Callers pass exactly one non-null Boolean, because authComplete[0] is unboxed here. True
        // means the OAuth flow has finished.
        if (authComplete[0]) {
            // The second pass does no revoke and no callback registration. It only wraps whatever
            // onGetUserInfoComplete returns.
            return new Result(client.onGetUserInfoComplete());
        }
        
        // On the first pass the revoke comes first, then the callback registration, and only then
        // the user info request.
        client.revokeToken(activity);
        client.setOathCallbackListener(activity, new OAuthCallbackListener() {
            @Override
            public void oauthFinished() {
            	logger.fine("oauthFinished() called");
            	
            	// A new task is created instead of reusing this one, because an AsyncTask instance
            	// can be executed only once.
            	createAsyncTask().execute(true);
            }
        });
        
        try {        
            UserInfo cloudUserInfo = client.getUserInfo();
            
            // if it's null then auth required
            if (cloudUserInfo == null) {
            	logger.info("Auth required on get user info call");
            }
            
            // A null user info becomes a Result with both fields null, which onPostExecute treats
            // as still waiting for the callback.
            return new Result(cloudUserInfo);
        } catch (KTCloudException e) {
            return new Result(e);
        }
    }

    abstract public void showLoginSuccess();
    
    @Override
    protected void onPostExecute(Result result) {        
        // Both error branches show the same dialog. A response exception additionally logs its
        // result code.
        if (result.exception != null) {          
            KTCloudException e = result.exception;
            
            if (e instanceof KTCloudResponseException) {
                KTCloudResponseException responseExcepton = (KTCloudResponseException) e;
                
                logger.log(Level.SEVERE, "KT Cloud response error (" + responseExcepton.getResultCode() + "): ", e);                
                activity.showDialog(dialogId);
            } else {
                logger.log(Level.SEVERE, "KT Cloud error: ", e);                
                activity.showDialog(dialogId);
            }
        } else {
            if (result.info != null) {
            	logger.info("Result returned");
            	
            	try {
					// The user id becomes the account name, "ktcloud" the account type, and the
					// access token and token secret are passed with no password.
					locationKTCloud.authenticateCredentials(result.info.getUserId(), "ktcloud",
							result.info.getAccessToken(), result.info.getTokenSecret(), null);
					
					// Reached only if storing the credentials did not throw.
					showLoginSuccess();
				} catch (OperationLocationException e1) {
					logger.log(Level.SEVERE, "Failed to store KT Cloud credentials: ", e1);
					activity.showDialog(dialogId);
				}
            } else {
            	logger.info("Result pending oauth completion");
            }
        }
    }
    
    abstract public KTCloudAuthAsyncTask createAsyncTask();
    
    /**
     * Each constructor sets exactly one field and leaves the other null, so the exception field
     * decides the error branch.
     */
    public static class Result {
        public UserInfo info;
        public KTCloudException exception;
        
        Result(KTCloudException ex) {
            this.exception = ex;
        }

        Result(UserInfo info) {
            this.info = info;
        }
    }
}
