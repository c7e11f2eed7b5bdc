/*
 * Screen shown when the trial has ended: it states the formatted expiry date and, on OK, finishes
 * with the FAILURE result code.
 */
package com.belvirix.backup.licensing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.backup.R;

public class TimebombAuthorisation extends Activity {
	static final int SUCCESS = 1;
	static final int FAILURE = 0;
	Context context;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorisation_timebomb);
		
		TextView txtMessage = (TextView)findViewById(R.id.timebomb_message);
		TimebombLicenseManager TLM = new TimebombLicenseManager();
		// Both placeholder spellings, %time% and #time, are replaced, so the message resource may
		// use either one.
		txtMessage.setText(this.getString(R.string.activate_timebomb_message).replace("%time%", TLM.getExpiryDate()).replace("#time", TLM.getExpiryDate()));
		
		Button btnOK = (Button)findViewById(R.id.timebomb_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
			    // FAILURE is 0, the same value as RESULT_CANCELED, so the launching activity
			    // receives a cancelled result.
			    setResult(FAILURE);
			    finish();
			}
			
			
		});

	}
	

}
