/*
 * Login screen for an existing Dropbox account. Pressing OK shows a modal progress dialog, then
 * runs the credential check as an operation through OperationAsyncTask. The completion handler
 * removes the progress dialog and reads two things: whether the operation succeeded, and the
 * authenticationResult field that the operation set. A success with a true result shows a toast,
 * returns LOGIN_SUCCESS to the caller and closes the screen. A false result or an exception opens
 * one of the error dialogs, which onCreateDialog builds by id.
 */
package com.belvirix.backup.settings.online;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.belvirix.backup.location.OperationLocationAuthenticationException;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.util.Action;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OnlineProviderDropbox extends SpriteActivity {
   /**
    * These ids are only used with showDialog, removeDialog and onCreateDialog; they do not overlap
    * with LOGIN_SUCCESS, which is a result code.
    */
   private static final int DIALOG_AUTHENTICATE = 1;
   private static final int DIALOG_AUTHENTICATION_FAILED=2;
   private static final int DIALOG_COULD_NOT_CONNECT=3;
   private static final int DIALOG_GENERAL_FAIL=4;
   /**
    * The value 1 is the same as OnlineProviderDropboxSignUp.REGISTER_SUCCESS, so a caller that
    * checks either constant accepts both results.
    */
   public static final int LOGIN_SUCCESS=1;
   
   private static Logger logger = Logger.getLogger(OnlineProviderDropbox.class.getName());
   
   @Inject
   private IOperationLocationManager operationLocationManager;
   
   /**
    * The background action writes this field and the completion handler reads it, which is how a
    * clean "wrong credentials" answer is told apart from an operation that threw.
    */
   private boolean authenticationResult = false;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {      
      super.onCreate(savedInstanceState);
      
      // The layout and its listeners are only set up when guiceNotLoaded is false; otherwise
      // onCreate leaves the screen empty, and the injected manager is never used.
      if(!guiceNotLoaded) {
         setContentView(R.layout.online_provider_dropbox);
   
         final EditText username = (EditText)findViewById(R.id.location_dropbox_username);
         final EditText password = (EditText)findViewById(R.id.location_dropbox_password);
         
         CheckBox showPassword = (CheckBox)findViewById(R.id.location_dropbox_mask_password);
         if(showPassword != null){
            showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
      
               @Override
               public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                  // A checked box removes the transformation so the password shows as plain text;
                  // an unchecked box restores the dot masking.
                  if(isChecked)
                     password.setTransformationMethod(null);   
                  else
                     password.setTransformationMethod(PasswordTransformationMethod.getInstance());
               }
            });
         }
   
         Button ok = (Button)findViewById(R.id.location_dropbox_ok);
         Button cancel = (Button)findViewById(R.id.location_dropbox_cancel);
         
         ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               // The text fields are read at click time, so any edits made before pressing OK are
               // what gets sent.
               authenticateCredentials(username.getText().toString(), password.getText().toString(), new OperationCompleteEvent () {
      
                  @Override
                  public void handle(OperationResult args) {
                     // removeDialog discards the cached progress dialog as well as hiding it, so
                     // the next showDialog call builds a fresh one.
                     removeDialog(DIALOG_AUTHENTICATE);
                     
                     if(args.isSuccessfull()){
                        // A successful operation only means nothing was thrown, so the boolean the
                        // location returned still decides between success and the
                        // failed-credentials dialog.
                        if(authenticationResult) {
                           showLoginSuccessfulToast();
                           setResult(LOGIN_SUCCESS);
                           finish();
                        }
                        else
                           showDialog(DIALOG_AUTHENTICATION_FAILED);
                     } else {      
                        logger.log(Level.SEVERE, "Failed to login " + args.getException().getClass().getName());
                        // Both tests compare exact classes, so a subclass of either exception does
                        // not match and falls through to the general failure dialog.
                        if(args.getException().getClass().equals(OperationLocationException.class))
                           showDialog(DIALOG_COULD_NOT_CONNECT);
                        else if(args.getException().getClass().getName().equals(OperationLocationAuthenticationException.class.getName()))
                           showDialog(DIALOG_AUTHENTICATION_FAILED);
                        else
                           showDialog(DIALOG_GENERAL_FAIL);
                     }
                  }
               });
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
   
   private void showLoginSuccessfulToast() {
      Toast.makeText(this, getString(R.string.location_account_checking_credentials_accepted), Toast.LENGTH_LONG).show();
   }
   
   /**
    * The Activity calls this once per id and then reuses the dialog until it is removed; ids other
    * than the four constants are logged and get null.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      
      switch(id) {
         case DIALOG_AUTHENTICATE:
            ProgressDialog loadingProgress = new ProgressDialog(this);
            loadingProgress.setMessage(getString(R.string.location_account_checking_credentials));
            loadingProgress.setIcon(android.R.drawable.ic_dialog_alert);
            // The progress dialog cannot be dismissed by the user, so it stays up until the
            // completion handler removes it.
            loadingProgress.setCancelable(false);
            loadingProgress.setIndeterminate(true);
            
            dialog = loadingProgress;
            
            break;
         case DIALOG_AUTHENTICATION_FAILED:
            AlertDialog.Builder authenticationFailed = new AlertDialog.Builder(this);
            authenticationFailed
               .setMessage(R.string.location_account_checking_credentials_failed_message_incorrect_data)
               .setTitle(R.string.location_account_checking_credentials_failed_title)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setCancelable(true)
               .setPositiveButton(getString(R.string.general_ok), null);
      
            dialog = authenticationFailed.create();
            
            break;
         case DIALOG_COULD_NOT_CONNECT:
            AlertDialog.Builder connectionFailed = new AlertDialog.Builder(this);
            connectionFailed
               .setMessage(R.string.location_account_checking_credentials_failed_message_could_not_connect)
               .setTitle(R.string.location_account_checking_credentials_failed_title)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setCancelable(true)
               .setPositiveButton(getString(R.string.general_ok), null);
      
            dialog = connectionFailed.create();
            
            break;
         case DIALOG_GENERAL_FAIL:
            AlertDialog.Builder failDialog = new AlertDialog.Builder(this);
            failDialog
               .setMessage(R.string.location_account_checking_credentials_failed_message_general)
               .setTitle(R.string.location_account_checking_credentials_failed_title)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setCancelable(true)
               .setPositiveButton(getString(R.string.general_ok), null);
      
            dialog = failDialog.create();
      
            break;
         default:
            logger.log(Level.SEVERE, "Tried to create an unknown dialog with an id of " + id);
      }

      return dialog;
   }
   
   /**
    * Shows the progress dialog before the task starts, so the handler's removeDialog always has
    * something to remove. The handler passed in runs after the operation ends.
    */
   protected void authenticateCredentials(final String username, final String password, OperationCompleteEvent event) {
      showDialog(DIALOG_AUTHENTICATE);
      
      OperationAsyncTask operationAsyncTaskInProgress=new OperationAsyncTask();
      operationAsyncTaskInProgress.setOnPostExecute(event);
      operationAsyncTaskInProgress.execute(new IOperation[] {
            new ActionOperation(new Action() {
               @Override
               public void execute() throws Exception {
                  // The three trailing arguments are passed as null for Dropbox, and the returned
                  // boolean is stored for the handler to read instead of being thrown as an error.
                  authenticationResult = operationLocationManager.getLocation(OperationLocationType.Dropbox).authenticateCredentials(username, password, null, null, null);
               }
            }, this)
         });
   }
}
