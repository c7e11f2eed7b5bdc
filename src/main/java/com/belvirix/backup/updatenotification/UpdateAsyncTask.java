package com.belvirix.backup.updatenotification;

import android.content.Context;
import android.os.AsyncTask;

import com.belvirix.android.network.NetworkHelper;
import com.belvirix.diagnostics.UpdateException;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Implementation of a Asynchronous task used to check for updates from the remote server.
 */
public class UpdateAsyncTask extends AsyncTask<UpdateParameters,Integer,UpdateResult>{

	private static Logger logger = Logger.getLogger(UpdateAsyncTask.class.getName());
	private UpdateCompleteEvent event;
	
	private String updateUrl = null;
	
	
	@Override
	protected UpdateResult doInBackground(UpdateParameters... params) {
		Context context =  params[0].getContext();
		UpdateResult result = null;
		//Get our update helper;
		UpdateHelper updateHelper = params[0].getUpdateHelper();

		//Build the query 
		URI address = params[0].getUpdateQueryBuilder().generateQueryURL();

		//Make sure server is reachable.
		if(address != null && NetworkHelper.isServerReachable(context, address.getHost(), address.getPort()))
		{	
			logger.info("Update server available, checking for update");	
			try{    
				updateUrl = updateHelper.checkForUpdate(address);
				result = new UpdateResult(UpdateResult.Status.Success,null);
				result.setUpdateURL(updateUrl);
			}catch(UpdateException e){
				logger.log(Level.WARNING,"Update server could not be contacted",e);
				result = new UpdateResult(UpdateResult.Status.Failed, new Throwable("Error contacting the update server"));
			}
		}else{
			logger.log(Level.WARNING,"Update server could not be contacted");
			result = new UpdateResult(UpdateResult.Status.Failed, new Throwable("Update server could not be contacted"));
		}
		return result;

	}

	@Override 
	protected void onPostExecute(UpdateResult result)
	{
		if(event != null)
			event.handle(result);
	}

	/** Sets the event handler to be fired when the check is complete.
	 */
	public void setOnPostExecute(UpdateCompleteEvent event)
	{
		this.event = event;
	}



}
