/*
 * Chooses notification text colour from the device model. The colour is white for the listed
 * models with a dark notification background and black for all others. The match uses Build.MODEL,
 * ignoring case and without trimming.
 */
package com.belvirix.android.ui;

import android.graphics.Color;
import android.os.Build;

import java.util.logging.Logger;

public class NotificatonThemeFactory {
	
	private static final Logger logger = Logger.getLogger(NotificatonThemeFactory.class.getName());	
	
	private static final String[] MODEL_DARK_BACKGROUND = new String[]{
		"GT-I9000",
		"SC-02B",
		"LGP990",
		"SC-01D",
		"A500",
		"SC-02D"
	};
	
	public static int getNotificationTextColor(){
		return isBackgroundBlack()?Color.WHITE:Color.BLACK;
	}
	
	public static Boolean isBackgroundBlack(){
		Boolean isBlack = Boolean.FALSE;
		for(String model:MODEL_DARK_BACKGROUND){
			// Logged at the finest level once per listed model checked, until a match ends the
			// loop.
			logger.finest("Device Model: "+Build.MODEL+" Device Brand:"+Build.BRAND);
			if(model.equalsIgnoreCase(Build.MODEL)){
				isBlack = Boolean.TRUE;
				break;
			}
		}
		return isBlack;
	}
}
