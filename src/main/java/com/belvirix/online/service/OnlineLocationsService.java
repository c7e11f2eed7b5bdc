/*
 * A RoboGuice intent service registered under the worker name OnlineLocationsService;
 * onHandleIntent receives each started intent on that worker thread.
 */
package com.belvirix.online.service;

import android.content.Intent;

import roboguice.service.RoboIntentService;

public class OnlineLocationsService extends RoboIntentService {

	public OnlineLocationsService() {
		super("OnlineLocationsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
