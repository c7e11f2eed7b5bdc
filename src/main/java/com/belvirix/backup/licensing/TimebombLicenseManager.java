/*
 * Trial licence policy with a fixed expiry date: isAuthorised compares today's date with it,
 * doAuthorisation opens the expired-trial screen, and displayLicense shows the date via
 * getExpiryDate. The three constants drive both the check and the display.
 */
package com.belvirix.backup.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvirix.backup.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

public class TimebombLicenseManager implements ILicenseManager {
	private static final int expiry_year=2011;
	/**
	 * The month is one-based (10 is October), as getExpiryDate subtracts one before passing it to
	 * Date.setMonth.
	 */
	private static final int expiry_month=10;
	private static final int expiry_date=30;
	
	/*
	 * Logger instance
	 */
	private static Logger logger = Logger.getLogger(TimebombLicenseManager.class.getName());
	
	public Dialog displayLicense(Activity caller) {
		LayoutInflater inflater = caller.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_license, (ViewGroup) caller.findViewById(R.id.dialog_about_root));

		TextView name = (TextView) layout.findViewById(R.id.name);
		TextView key = (TextView) layout.findViewById(R.id.key); 
		
		name.setText(caller.getResources().getString(R.string.activate_timebomb_registered_license));
		key.setText(caller.getResources().getString(R.string.activate_timebomb_registered_expires) + System.getProperty("line.separator") + getExpiryDate());
			
		AlertDialog.Builder builder = new AlertDialog.Builder(caller);
		builder.setView(layout);
		builder.setTitle(R.string.license_title);
		builder.setPositiveButton(caller.getString(R.string.general_ok), null);
		return builder.create();
	}

	public void doAuthorisation(Activity caller, int requestCode) {
		logger.info("Displaying expired screen");
		caller.startActivityForResult(new Intent(caller.getApplicationContext(), TimebombAuthorisation.class), requestCode);
	}
	
	public boolean isAuthorised(Activity caller) {
		logger.info("Checking authorisation screen");
		
		Calendar expire_time = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		
		Date now = new Date();
		
		// Both dates use years since 1900 and one-based months
		today.set(now.getYear(), now.getMonth() + 1, now.getDate());
		// Calendar reads months as zero-based, so both calendars are shifted by one month alike
		// and their order is kept. On 29 Oct 2011, today (111, 10, 29) is before (111, 10, 30),
		// giving true; on 30 Oct the dates match, so before is false and the expiry day itself is
		// refused.
		expire_time.set((expiry_year - 1900), expiry_month, expiry_date);

		if (today.before(expire_time)) {
			return true;
		}
		
		return false;
	}
	
	public String getExpiryDate() {
		Date expiry = new Date();
		expiry.setDate(expiry_date);
		expiry.setMonth(expiry_month-1);
		expiry.setYear(expiry_year - 1900);
		// MEDIUM style in the default locale, so the shown text follows the device language.
		return DateFormat.getDateInstance(DateFormat.MEDIUM,Locale.getDefault()).format(expiry);
	}
}
