/*
 * Entry screen offering two paths, log in with an existing account or sign up for a new one. Both
 * are launched for a result under the same request code. This screen closes when either returns
 * result code 1 and stays open otherwise.
 */
package com.belvirix.backup.settings.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvirix.backup.R;
import com.belvirix.backup.layout.SpriteActivity;

public class OnlineProviderBoxStartActivity extends SpriteActivity
{
	/**
	 * One request code serves both child screens; they need not be told apart, because both report
	 * success as 1.
	 */
	private static final int SETUP_REPLY = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online_provider_box_start);
		
		Button existingUserButton = (Button)findViewById(R.id.location_box_existing_user);
		Button newUserButton = (Button)findViewById(R.id.location_box_new_user);
		
		existingUserButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(OnlineProviderBoxStartActivity.this, OnlineProviderBox.class), SETUP_REPLY);
			}
		});
		
		newUserButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(OnlineProviderBoxStartActivity.this, OnlineProviderBoxSignUp.class), SETUP_REPLY);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			case SETUP_REPLY:
				// A back press or cancel returns RESULT_CANCELED, which is 0, so this screen stays
				// open for another choice.
				if (resultCode == OnlineProviderBox.LOGIN_SUCCESS)
				{
					finish();
				}
			break;
			default:
			break;
		}
	}
}
