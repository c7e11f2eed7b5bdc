/*
 * Binds to an Android service and passes the connect and disconnect callbacks to caller-supplied
 * actions, logging and swallowing any exception they throw so it never reaches the binding
 * framework. connect records in supported whether binding succeeded, which isSupported reports and
 * subclasses may overwrite; disconnect unbinds the connection that connect created and then
 * forgets it. connect overwrites the stored connection, so each connect should be paired with one
 * disconnect.
 */
package com.belvirix.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvirix.util.Action;
import com.belvirix.util.ActionUnary;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceConnectionHelper {
    private static final Logger logger = Logger.getLogger(ServiceConnectionHelper.class.getName());
	
	protected boolean supported = false;
	
    private ServiceConnection serviceConnection;
	
	public void connect(Context context, Intent service, final ActionUnary<IBinder> onConnect, final Action onDisconnect) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Creating serviceConnection");	
		}
		
		serviceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("ServiceConnectionHelper.onServiceConnected() called");	
				}
				
				try {
					onConnect.execute(service);
				}
				catch (Exception ex) {
					logger.log(Level.SEVERE, "Error creating service connection", ex);
				}
			}

			public void onServiceDisconnected(ComponentName className) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("ServiceConnectionHelper.onServiceDisconnected() received");	
				}
				
				try {
					onDisconnect.execute();
				}
				catch (Exception ex) {
					logger.log(Level.SEVERE, "Error disconnecting service connection", ex);
				}
			}
		};
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("About to bindService() in ServiceConnectionHelper");
		}

		// A false return from bindService and a SecurityException both mark the bind as failed;
		// the connection is then unbound at once, any error from that unbind is ignored, and
		// supported ends up false.
		boolean unbind = false;
		supported = true;
		try {
			if (!context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)) {				
				logger.finest("bindService() failed starting operation");
				unbind = true;
			}
		}
		catch (SecurityException e) { 
			logger.finest("bindService() security exception");
			unbind = true;
		}

		if (unbind) {
			supported = false;
			try {
				context.unbindService(serviceConnection);

			} 
			catch (Throwable ignored) {
			}
		}
		else {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("bindService() succeeded in ServiceConnectionHelper");
			}

			supported = true;
		}
	}
	
	public void disconnect(Context context) {
		if (serviceConnection != null) {
			try {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Calling unbindService() in ServiceConnectionHelper");
				}
				context.unbindService(serviceConnection);
			}
			catch (IllegalArgumentException ex) {
				// Unbinding a connection the system no longer has registered is tolerated, so
				// disconnect can follow a failed bind; any other IllegalArgumentException is
				// rethrown.
				if (!ex.getMessage().startsWith("Service not registered")) {
					throw ex;
				}
			}
		}
		else {
			logger.warning("Unable to disconnect as service connection provider returns null ServiceConnection");
		}

		serviceConnection = null;		
	}
	
	public boolean isSupported() {
		return supported;
	}
}
