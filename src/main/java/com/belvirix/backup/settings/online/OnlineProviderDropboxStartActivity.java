/*
 * First step of Dropbox setup. It offers two buttons: one opens the login screen for an existing
 * account, and the other opens the sign-up screen for a new one. Both screens are started for a
 * result under the same request code. When either one reports success, this screen closes as well.
 */
package com.belvirix.backup.settings.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvirix.backup.R;

public class OnlineProviderDropboxStartActivity extends Activity {
   /**
    * Both buttons use this one request code, so onActivityResult cannot tell the login screen's
    * answer from the sign-up screen's answer.
    */
   private static final int SETUP_REPLY = 1;
      
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.online_provider_dropbox_start);
      
      Button existingUser = (Button)findViewById(R.id.location_dropbox_existing_user);
      Button newUser = (Button)findViewById(R.id.location_dropbox_new_user);
      
      existingUser.setOnClickListener(new View.OnClickListener(){
         @Override
         public void onClick(View v) {
            startActivityForResult(new Intent(OnlineProviderDropboxStartActivity.this,OnlineProviderDropbox.class),SETUP_REPLY);
         }
      });
      
      newUser.setOnClickListener(new View.OnClickListener(){
         @Override
         public void onClick(View v) {
            startActivityForResult(new Intent(OnlineProviderDropboxStartActivity.this,OnlineProviderDropboxSignUp.class),SETUP_REPLY);   
         }
      });
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      
      switch(requestCode){
         case(SETUP_REPLY):
            // Both LOGIN_SUCCESS and REGISTER_SUCCESS are 1, so a successful login and a
            // successful sign-up both close this screen. A cancel or an error leaves it open.
            if(resultCode==OnlineProviderDropbox.LOGIN_SUCCESS)
               finish();
            
            break;
      }
   }
}
