/*
 * Sign-up screen for a new Dropbox account. Pressing Sign Up first checks that the first name,
 * last name, username and password are all filled in, and shows a dialog naming the group that is
 * missing. When all four are present it shows a modal progress dialog and runs the registration as
 * an operation through OperationAsyncTask. The completion handler closes the progress dialog. On
 * success it shows a toast, returns REGISTER_SUCCESS and finishes; on failure it shows one general
 * error dialog. A link on the terms text opens the Dropbox terms page in a browser.
 */
package com.belvirix.backup.settings.online;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.engine.ActionOperation;
import com.belvirix.backup.engine.IOperation;
import com.belvirix.backup.engine.OperationAsyncTask;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.layout.SpriteActivity;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.util.Action;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OnlineProviderDropboxSignUp extends SpriteActivity {
   private static final int DIALOG_AUTHENTICATE = 1;
   private static final int DIALOG_GENERAL_ERROR=2;
   private static final int DIALOG_FIRST_AND_LAST_NAME_NEEDED=3;
   private static final int DIALOG_USERNAME_AND_PASSWORD_NEEDED=4;
   /**
    * The value 1 is the same as OnlineProviderDropbox.LOGIN_SUCCESS, so
    * OnlineProviderDropboxStartActivity finishes after a sign-up as well as after a login.
    */
   public static final int REGISTER_SUCCESS=1;
   
   private static Logger logger = Logger.getLogger(OnlineProviderDropboxSignUp.class.getName());
   
   @Inject
   private IOperationLocationManager operationLocationManager;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // The views and listeners are only set up when guiceNotLoaded is false, so the injected
      // operationLocationManager is only reached on that path.
      if(!guiceNotLoaded) {
         setContentView(R.layout.online_provider_dropbox_register);
   
         final EditText username = (EditText)findViewById(R.id.location_dropbox_username);
         final EditText password = (EditText)findViewById(R.id.location_dropbox_password);
         final EditText firstName = (EditText)findViewById(R.id.location_dropbox_first_name);
         final EditText lastName = (EditText)findViewById(R.id.location_dropbox_last_name);
         
         TextView terms = (TextView)findViewById(R.id.location_dropbox_terms);
         terms.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               // An ACTION_VIEW intent with an https URI is given to whatever app on the device
               // handles web links.
               Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.dropbox.com/terms"));
               startActivity(intent);
            }
         });
         
         
         Button signUp = (Button)findViewById(R.id.location_dropbox_sign_up_signup);
         Button cancel = (Button)findViewById(R.id.location_dropbox_cancel);
         
         signUp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               
               // Only exact empty strings fail here, so a field that holds nothing but spaces
               // passes. The name fields are checked first, so when both groups are empty the user
               // sees only the name dialog.
               if(firstName.getText().toString().equals("") || lastName.getText().toString().equals(""))
               {
                  showDialog(DIALOG_FIRST_AND_LAST_NAME_NEEDED);
               }
               else if(username.getText().toString().equals("") || password.getText().toString().equals(""))
               {
                  showDialog(DIALOG_USERNAME_AND_PASSWORD_NEEDED);
               }
               else
               {
                  // The values are read from the fields at click time and sent to the background
                  // operation as final copies.
                  registerNewUser(username.getText().toString(), password.getText().toString(),firstName.getText().toString(),lastName.getText().toString(), new OperationCompleteEvent () {
      
                     @Override
                     public void handle(OperationResult args) {
                        // The progress dialog is removed rather than just dismissed, so the next
                        // attempt builds a new one.
                        removeDialog(DIALOG_AUTHENTICATE);
                        
                        if(args.isSuccessfull()){
                           logger.info("Register success");
                           Toast.makeText(OnlineProviderDropboxSignUp.this, OnlineProviderDropboxSignUp.this.getString(R.string.location_backup_box_account_sign_up_account_created), Toast.LENGTH_LONG).show();
                           setResult(REGISTER_SUCCESS);
                           finish();
                        } else {      
                           // Every failure, whether from a false return or any thrown exception,
                           // is logged with this fixed text and shown through the same general
                           // error dialog.
                           logger.severe("Register failed due to The email address you used was invalid, or already taken. Check your password is greater than 5 characters");
                           showDialog(DIALOG_GENERAL_ERROR);
                        }
                     }
                  });
               }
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
   
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      // One builder is created on every call, but only the case that runs configures it, so its
      // settings never carry over from one dialog to another.
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
      
      switch(id) {
         case DIALOG_AUTHENTICATE:
            ProgressDialog loadingProgress = new ProgressDialog(this);
            loadingProgress.setMessage(getString(R.string.location_backup_dropbox_account_sign_up_creating_account_title));
            loadingProgress.setIcon(android.R.drawable.ic_dialog_alert);
            // The progress dialog cannot be cancelled by the user, so it stays up until the
            // completion handler removes it.
            loadingProgress.setCancelable(false);
            loadingProgress.setIndeterminate(true);
            
            dialog = loadingProgress;
            break;
         case DIALOG_GENERAL_ERROR:
            dialogBuilder
               .setMessage(R.string.location_backup_dropbox_account_sign_up_dialog_fail_message_400_error)
               .setTitle(R.string.location_backup_dropbox_account_sign_up_dialog_fail_title)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setCancelable(true)
               .setPositiveButton(getString(R.string.general_ok), null);
      
            dialog = dialogBuilder.create();
            
            break;
         case DIALOG_FIRST_AND_LAST_NAME_NEEDED:
            dialogBuilder
               .setMessage(R.string.location_backup_dropbox_account_sign_up_dialog_fail_message_missing_name_data)
               .setTitle(R.string.location_backup_dropbox_account_sign_up_dialog_fail_title)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setCancelable(true)
               .setPositiveButton(getString(R.string.general_ok), null);
      
            dialog = dialogBuilder.create();
      
            break;
         case DIALOG_USERNAME_AND_PASSWORD_NEEDED:
            dialogBuilder
               .setMessage(R.string.location_backup_dropbox_account_sign_up_dialog_fail_message_missing_data)
               .setTitle(R.string.location_backup_dropbox_account_sign_up_dialog_fail_title)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setCancelable(true)
               .setPositiveButton(getString(R.string.general_ok), null);
      
            dialog = dialogBuilder.create();
            
            break;
         // Ids other than the four constants are logged, and onCreateDialog returns null for them.
         default:
            logger.log(Level.SEVERE, "Tried to create an unknown dialog with an id of " + id);
      }

      return dialog;
   }
   
   /**
    * Shows the progress dialog before the task starts, so the handler's removeDialog always has a
    * dialog to remove.
    */
   protected void registerNewUser(final String username, final String password, final String firstName, final String lastName, OperationCompleteEvent event) {
      showDialog(DIALOG_AUTHENTICATE);
      
      OperationAsyncTask operationAsyncTaskInProgress=new OperationAsyncTask();
      operationAsyncTaskInProgress.setOnPostExecute(event);
      operationAsyncTaskInProgress.execute(new IOperation[] {
            new ActionOperation(new Action() {
               @Override
               public void execute() throws Exception {
                  // A false return becomes a thrown OperationLocationException, so a rejected
                  // registration reaches the handler as an unsuccessful result rather than a
                  // success.
                  if(!operationLocationManager.getLocation(OperationLocationType.Dropbox).registerNewUser(username, password, firstName, lastName)){
                     throw new OperationLocationException("Failed for some reason");
                  }
               }
            }, this)
         });
   }
}
