/*
 * Reads the device identifier from the system TelephonyManager, returning whatever getDeviceId
 * gives, which can be null without telephony.
 */
package com.belvirix.android;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyDeviceIdBuilder implements IDeviceIdBuilder {

	@Override
	public String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

}
