package com.belvirix.backup.licensing;

import android.app.Activity;
import android.app.Dialog;

public interface ILicenseManager {
	//Displays the license dialog box
	Dialog displayLicense(Activity caller);
	
	//Does any authorisation required to use the app
	void doAuthorisation(Activity caller, int requestCode);
	
	//Is the app authorised for use
	boolean isAuthorised(Activity caller);
}
