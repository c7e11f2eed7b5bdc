/*
 * Edits the email and password stored in MozyLocationConfig. On open it fills both fields from the
 * config, but only when the config reports it is configured. OK writes the current field values
 * through setEmail and setPassword and then closes the screen. Cancel closes the screen without
 * writing anything. No credential check is run here.
 */
package com.belvirix.backup.settings.online;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvirix.backup.R;
import com.belvirix.backup.location.mozy.MozyLocationConfig;

public class OnlineProviderMozy extends Activity {
   private MozyLocationConfig config;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.online_provider_mozy);
      
      config = new MozyLocationConfig(this);
      
      final EditText username = (EditText)findViewById(R.id.location_mozy_username);
      final EditText password = (EditText)findViewById(R.id.location_mozy_password);

      Button ok = (Button)findViewById(R.id.location_mozy_ok);
      Button cancel = (Button)findViewById(R.id.location_mozy_cancel);
      
      // An unconfigured account leaves both fields blank rather than filling them with whatever
      // the config holds.
      if(config.isConfigured()){
         username.setText(config.getEmail());
         password.setText(config.getPassword());
      }
      
      ok.setOnClickListener(new View.OnClickListener(){
         @Override
         public void onClick(View v) {
            // The save goes through a new MozyLocationConfig built from this Activity rather than
            // the field set in onCreate. finish is called right after the two setters, with no
            // result code set.
            MozyLocationConfig config = new MozyLocationConfig(OnlineProviderMozy.this);
            config.setEmail(username.getText().toString());
            config.setPassword(password.getText().toString());
            
            finish();
         }
      });
      
      cancel.setOnClickListener(new View.OnClickListener(){

         @Override
         public void onClick(View v) {
            finish();
         }
      });
   }
}
