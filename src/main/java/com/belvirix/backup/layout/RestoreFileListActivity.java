/*
 * Lists backup files for restoring and handles taps on them. A tap (when not cancelling and the
 * file is not uploading) starts a restore on the operation context and then hands over to the base
 * class's data screen. A long press opens a Verify/Delete dialog; Verify may first ask for a
 * password checked by the current location, then runs an index-load operation in an
 * OperationAsyncTask whose VerifyFileComplete shows a good or bad dialog. onResume refetches the
 * list, handled by RestoreFileListComplete, or returns to SpriteBackup when there is nothing to
 * restore. The static active flag and the inherited cancelling flag are shared between these
 * paths.
 */
package com.belvirix.backup.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.engine.IEngineOperationFactory;
import com.belvirix.backup.engine.OperationAsyncTask;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.settings.EncryptionManager;
import com.belvirix.backup.ui.AlertDialogHelper;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.operationcontext.OperationState;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RestoreFileListActivity extends FileListActivityBase  {

	private static Logger logger = Logger.getLogger(RestoreFileListActivity.class.getName());

	private static final int DIALOG_DELETE_SELECT = 0;
    private static final int DIALOG_DELETE_VERIFY = 1;
    private static final int DIALOG_CHECKING = 2;
    private static final int DIALOG_VERIFICATION_GOOD = 3;
    // 4 and 5 are the base class's delete dialogs, so these two take ids the base does not use.
    private static final int DIALOG_VERIFICATION_BAD = 12;
    private static final int DIALOG_PASSWORD_FOR_VERIFICATION = 13;
	
    /**
     * True between onStart and onStop; VerifyFileComplete reads it so result dialogs are only
     * shown while the activity is started. Being static, it is shared by all instances.
     */
    static boolean active = false;

    /**
     * Filled by Guice injection; only used to build the verification operation.
     */
    @Inject
    private IEngineOperationFactory engineOperationFactory;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure while wiring the list is logged and reported through DisplayUnexpectedError
		// instead of ending onCreate with an exception.
		try {
			attachListListeners();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error displaying restore screen", ex);
			DisplayUnexpectedError.show(this, true);
		}
	}

    private void attachListListeners() {
        // With no list view nothing is attached and only a finest log line is written, so taps do
        // nothing.
        if (fileList == null) {
            logger.finest("Error Occur attachListListeners");
        }
        else {
            fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Held while cancelling is checked and the file chosen, so code that
                        // synchronizes on the same lock sees both as one step.
                        synchronized (stateChangeLock) {
    						logger.finest("RestoreFileListActivity calling initialiseRestore() ====> " + operationContext.getCurrentState());
    			            logger.finest("RestoreFileListActivity CANCELLING = " + cancelling);                        	
                        
    			            // Check if we are cancelling before choosing a file
    			            if (!cancelling) {
                                // The file is selected and saved even when it is still uploading;
                                // only showing its data is skipped.
                                selectedFile = fileAdapter.getItem(position);
                                saveSelectedFile();
                                if (!selectedFile.isUploading()) {
                                    showDataForExistingFile();
                                }
    			            } else {
    			                logger.warning("Not choosing file because in cancelling state");
    			            }
                        }
                    }
                    catch (Exception ex) {
		            	logger.log(Level.SEVERE, "showDataSelectionForNewFile() exception:", ex);
                    }
                }
            });
        	
            // Long press does not take the lock or check cancelling; returning true consumes the
            // event so a plain click is not also delivered.
            fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        selectedFile = fileAdapter.getItem(position);
                        saveSelectedFile();
                        if (!selectedFile.isUploading()) {
                            showDialog(DIALOG_DELETE_VERIFY);
                        }
                    }
                    catch (Exception ex) {
		            	logger.log(Level.SEVERE, "onItemLongClick() exception:", ex);
                    }

                    return true;
                }
            });
        }
    }

    
    /**
     * Each call gives a fresh handler, used both by onResume's list fetch and by the delete flow.
     */
    public OperationCompleteEvent createListCompleteEvent() {
    	return new RestoreFileListComplete();
    }
    
    /**
     * Fresh handler for each verification, run after the index operation finishes.
     */
    public OperationCompleteEvent createVerifyFileCompleteEvent() {
    	return new VerifyFileComplete();
    }    

    /**
     * Reads the selected file's index through the current location, as a restore loads it; a file
     * whose index can't be read is reported bad.
     */
    private void verifySelectedFile() {
        // The progress dialog is shown before the task starts; VerifyFileComplete removes it
        // whatever the result.
        showDialog(DIALOG_CHECKING);
        OperationAsyncTask verifyTask = new OperationAsyncTask();
        // The completion handler is set before execute so it is in place when the task finishes.
        verifyTask.setOnPostExecute(createVerifyFileCompleteEvent());
        // Builds the index operation from the selected file and an image reader builder taken from
        // the current location, so verification reads through the same location as the list.
        verifyTask.execute(engineOperationFactory.createIndexOperationForLoad(selectedFile,
                operationContext.getCurrentLocation().createImageReaderBuilder()));
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;
        switch(id) {
        case DIALOG_DELETE_VERIFY:
            AlertDialog.Builder backupFileOptionsDialog = AlertDialogHelper.createBuilder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View optionsView = inflater.inflate(R.layout.dialog_replace_delete_backup, null);
            backupFileOptionsDialog.setView(optionsView);
            backupFileOptionsDialog.setCancelable(true);
            
            // Reuses the replace/delete layout, relabelling its replace button as Verify.
            final Button verify = (Button) optionsView.findViewById(R.id.btnDialogReplaceBackup);
            verify.setText("Verify");
            Button delete = (Button) optionsView.findViewById(R.id.btnDialogDeleteBackup);
            
            verify.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        logger.info("VERIFY clicked");
                        removeDialog(DIALOG_DELETE_VERIFY);
                        // Files encrypted with a password go through the password dialog, which
                        // calls verifySelectedFile on success; others are verified at once.
                        if(selectedFile.isEncryptedWithPassword() == true) {
                        	showDialog(DIALOG_PASSWORD_FOR_VERIFICATION);
                        } else {
                        	verifySelectedFile();
                        }           
                    }
                    catch (Exception ex) {
    	            	logger.log(Level.SEVERE, "onClick() exception:", ex);
                    }
                }
            });
            
            delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        logger.info("Delete clicked");
                        removeDialog(DIALOG_DELETE_VERIFY);
                        // A fresh list-complete handler is stored in fileListComplete before the
                        // base class's delete confirmation is shown.
                        fileListComplete = createListCompleteEvent();
                        showDeleteConfirmation();
                    }
                    catch (Exception ex) {
    	            	logger.log(Level.SEVERE, "onClick() exception:", ex);
                    }
                }
            });

            dialog = backupFileOptionsDialog.create();

            break;
        case DIALOG_CHECKING:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Verifying! This might take some time depends on your file size. Please wait.");
        	break;            
        case DIALOG_VERIFICATION_GOOD:
            AlertDialog.Builder goodbuilder = AlertDialogHelper.createAlert(this, "Good", "Your backup file is good!");
            dialog = goodbuilder.create();
        	break;
        case DIALOG_VERIFICATION_BAD:
            AlertDialog.Builder badbuilder = AlertDialogHelper.createAlert(this, "Oh", "Your backup file is corrupted");
            dialog = badbuilder.create();
            break;
        case DIALOG_PASSWORD_FOR_VERIFICATION:
            AlertDialog.Builder passwordDialog = AlertDialogHelper.createBuilder(this);
            LayoutInflater pwdInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pwdView = pwdInflater.inflate(R.layout.dialog_enter_password, null);
            // Final so the cancel and OK listeners below can read and clear it.
            final EditText passwordText = (EditText) pwdView.findViewById(R.id.dialog_enter_password_password);

            passwordDialog.setTitle(getString(R.string.restore_file_selection_password_title))
            	.setView(pwdView)
            	.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancel only dismisses, so the cached dialog may be shown again; clearing the
					// text keeps the old password from reappearing.
					public void onCancel(DialogInterface dialog) {
	                    passwordText.setText("");
	                    dialog.dismiss();
					}
				}
		        )
		        .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				    	EncryptionManager em = null;
		                try {
		                    // Hides the soft keyboard and removes the dialog before the check, so
		                    // any follow-up dialog appears on its own.
		                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		                    imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);

		                    removeDialog(DIALOG_PASSWORD_FOR_VERIFICATION);

		                    // The salt for the password check comes from this manager; if the
		                    // first block throws, em stays null and the second block's generic
		                    // catch reports the failure.
		                    em = new EncryptionManager(RestoreFileListActivity.this);

		                } catch(Exception ex) {
	        				logger.log(Level.SEVERE, "onClick() exception:", ex);
		                }
		                
		                try {
		                	// An empty entry shows the incorrect-password dialog without asking
		                	// the location.
		                	if (passwordText.getText().toString().equals("")) {				    	
		                		showDialog(DIALOG_INCORRECT_PASSWORD);
		                	} else {
				    			if (selectedFile == null) {
				    				getSelectedFile();
				    			}
		                		// The location checks the typed password for the selected file
		                		// with the stored salt; only a match starts verification.
		                		if (operationContext.getCurrentLocation().checkPassword(selectedFile, em.getSalt(), passwordText.getText().toString())) {
		                			verifySelectedFile();
		                		} else {
		                			showDialog(DIALOG_INCORRECT_PASSWORD);
		                		}
		                	}
		                } catch (OperationLocationException ole) {
		                    logger.log(Level.SEVERE, "Error requesting password", ole);
		                    DisplayUnexpectedError.show(RestoreFileListActivity.this, false);
		                } catch (Exception ex) {
		                    logger.log(Level.SEVERE, "Error requesting password", ex);
		                    DisplayUnexpectedError.show(RestoreFileListActivity.this, false);
		                }
					}
		        })
		        .setNegativeButton(getString(R.string.backup_file_selection_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
            			try {
        					removeDialog(DIALOG_PASSWORD_FOR_VERIFICATION);
        				} catch (Exception ex) {
                        	logger.log(Level.SEVERE, "onClick() exception:", ex);
        				}
					}
				});
            
            dialog = passwordDialog.create();
            break;
        default:
            // Ids not handled here, such as the base class's finding-files and incorrect-password
            // dialogs, are built by the base class.
            dialog = super.onCreateDialog(id, bundle);
            break;
        }
        return dialog;
    }

    
    @Override
    protected void showDataForExistingFile() {
        try {
            operationContext.initialiseRestore(selectedFile);
        } catch (OperationLocationException ex) {
            logger.log(Level.SEVERE, "Unable to show data for selected file.", ex);
            // A file that cannot be opened clears cancelling, shows the corrupt-file message and
            // skips the base class's screen.
            cancelling = false;
            DisplayUnexpectedError.showWithMessageTitle(this, false,
                    R.string.data_selection_file_corrupt_message, R.string.data_selection_file_corrupt_title);
            return;
        }
        // cancelling is checked again after initialiseRestore, so the base screen opens only when
        // cancelling is false at that point.
        if (!cancelling) {
            super.showDataForExistingFile();
        }
    }

    /**
     * Both views are null-checked, so a layout without a title or subtitle is left as is.
     */
    private void updateHeader() {
        TextView title = (TextView) findViewById(R.id.file_list_title);
        TextView subtitle = (TextView) findViewById(R.id.file_list_subtitle);

        if (title != null) {
            title.setText(R.string.restore_file_selection_title);
        }
        if (subtitle != null) {
            subtitle.setText(R.string.restore_file_selection_subtitle);
        }
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateHeader();
        attachListListeners();
    }

	@Override
	protected void onResume() {
        super.onResume();
        updateHeader();
        
		try {			
			// Returns to SpriteBackup, clearing activities above it, when there is no context or
			// an operation is running or finished.
			if (operationContext == null || operationContext.inProgress() || operationContext.isComplete()) {
	            startActivity(new Intent(getApplicationContext(), SpriteBackup.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else {
				// If we are in any state other than BEGIN get the file list again
				if (operationContext.getCurrentState().ordinal() > OperationState.BEGIN.ordinal()) {
					getFileList(createListCompleteEvent());
				} else {
		            startActivity(new Intent(getApplicationContext(), SpriteBackup.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));	            
				}
			}
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "Error retrieving file list", ex);
			// Setting cancelling makes later item taps log a warning and do nothing.
			cancelling = true;
			DisplayUnexpectedError.show(this, true);
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    private final class VerifyFileComplete implements OperationCompleteEvent {
        
        /**
         * Runs when the verification task finishes.
         */
        public void handle(OperationResult result) {
            RestoreFileListActivity.super.removeDialog(DIALOG_CHECKING);
                        
                        // When the activity is stopped, the progress dialog is still removed but
                        // no result dialog is shown.
                        if (active) {
                            if(result.isSuccessfull()) {
                                RestoreFileListActivity.this.showDialog(DIALOG_VERIFICATION_GOOD);
                            } else { 
                                RestoreFileListActivity.this.showDialog(DIALOG_VERIFICATION_BAD);
                            }
                        }

        }
        
        
    }
    
    /* Is fired after getFileList completes and processes the result returned */
    private final class RestoreFileListComplete implements OperationCompleteEvent {
        
        public RestoreFileListComplete() {
        }

        /**
         * Runs when getFileList finishes.
         */
        public void handle(OperationResult result) {
            try {
                // Waits one second before removing the finding-files dialog; an interrupt cuts the
                // wait short and is otherwise ignored.
                Thread.sleep(1000);
            }
            catch (InterruptedException ex) {
            }
            RestoreFileListActivity.super.removeDialog(DIALOG_FINDING_FILES);
                
            if (result.isSuccessfull()) {
                processFileList();
            } else {
                logger.log(Level.SEVERE, "Unable to get file list", result.getException());
                // A failed fetch sets the shared cancelling flag, so taps on the list are ignored
                // until it is cleared.
                RestoreFileListActivity.cancelling = true;
                DisplayUnexpectedError.show(RestoreFileListActivity.this, true);
            }
        }
    }
}
