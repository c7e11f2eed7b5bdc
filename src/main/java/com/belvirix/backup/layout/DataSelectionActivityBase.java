/*
 * Shared base for the data-selection screens: it sets up the list, builds the data-selection
 * object for the current operation, and holds the dialogs and the continue, cancel and back
 * handling. A static cancelling flag ties the lifecycle together. Cancel, back and the
 * corrupt-file dialog set it, onResume clears it, and onPause drops the operation context's
 * current setting while it is set. Continue, cancel and back each run under stateChangeLock, so
 * continuing checks the flag without racing a cancel. Dialogs are built lazily by id in
 * onCreateDialog and are shown or removed by the subclasses.
 */
package com.belvirix.backup.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.R;
import com.belvirix.backup.categories.CategoryStringFactory;
import com.belvirix.backup.categories.DataSelectionFactory;
import com.belvirix.backup.categories.IDataSelection;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.categories.BackupCategoryHelper;
import com.belvirix.categories.DataCategory;
import com.belvirix.diagnostics.DisplayExpectedError;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.diagnostics.OperationComponentException;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DataSelectionActivityBase extends SpriteActivity {
	private static Logger logger = Logger.getLogger(DataSelectionActivityBase.class.getName());

	/**
	 * Static, so one value is shared by all instances of this class and its subclasses.
	 */
	private static boolean cancelling = false;

	private Object stateChangeLock = new Object();
	/**
	 * Assigned by loadDataSelectionInterface, which the subclasses call at the start of onResume;
	 * before that it is null.
	 */
	protected IDataSelection dataSelection;

	protected ListView dataList;

	/**
	 * Injected by Guice; setup here and in the subclasses is skipped when guiceNotLoaded is set.
	 */
	@Inject
	private DataSelectionFactory dataSelectionFactory;

	@Inject
	protected IOperationContext operationContext;

	protected CategoryStringFactory stringFactory;

	/**
	 * Ids passed to showDialog, removeDialog and onCreateDialog; no id 4 is defined.
	 */
	protected final static int DIALOG_LOADING_INDEX = 1;
	protected final static int DIALOG_RESTORE_WARN = 2;
	protected final static int DIALOG_CORRUPT = 3;
	protected final static int DIALOG_NO_MEDIA_WARNING = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//If guice is not loaded, do not continue on to build the view. Everything will come crashing down.
		if (!guiceNotLoaded) {
			logState(getClass(), "onCreate()", operationContext, cancelling);
			// DataSelectionActivitySmall overrides setContentView, so this same call gives it its
			// own layout.
			setContentView(R.layout.data_selection);
			stringFactory = new CategoryStringFactory(this);
	
			try {
				dataList = (ListView) findViewById(R.id.data_selection_list);
				dataList.setItemsCanFocus(false);
				// Children cannot take focus, so a row tap reaches the list's item click listener
				// as a whole.
				dataList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Error during restore category retrieval", ex);
				// The screen is marked as cancelled and the current setting is dropped here, since
				// onResume clears the flag before the error display takes over.
				cancelling = true;
				operationContext.cancelCurrentSetting();
				DisplayUnexpectedError.show(this, true);
			}
		}
	}

    /**
     * Does nothing once cancelling is set. A restore first requires at least one selected category
     * in the current index and then asks for confirmation through DIALOG_RESTORE_WARN. Other
     * operations start at once, but only when an index is available. Any
     * OperationComponentException, including one from startOperation, becomes a long toast of its
     * message.
     */
    protected void onContinueClick()
    {
        logState(getClass(), "onContinueClick()", operationContext);

        synchronized(stateChangeLock) {
            if(cancelling) {
                logger.info("Already cancelled/back not starting next activity");
            } else {
            	try {
            		if(operationContext.getCurrentOperationType() == OperationType.Restore) {
		            	// check if data selection still valid
		            	BackupCategoryHelper backupCategories = new BackupCategoryHelper(this);
		            	if (!backupCategories.anyCategorySelected(operationContext.getCurrentIndex())) {
		            		throw new OperationComponentException(getString(R.string.data_selection_error_restore_no_data_selected));
		            	}
		                showDialog(DIALOG_RESTORE_WARN);
		            } else {
		            	if(operationContext.isIndexAvailable()) {
		                    dataSelection.startOperation(this, this, operationContext);
		            	}
		            }
            	} catch(OperationComponentException ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            	}
            }
        }
    }

	/**
	 * Sets cancelling so the coming onPause drops the current setting, and reverts the current
	 * index when one is available. An IllegalStateException is logged, and the flag stays set.
	 */
	protected void onCancel()
	{
		try
		{
			logState(getClass(), "onCancel()", operationContext);
			synchronized (stateChangeLock) {
				cancelling = true;
				if(operationContext.isIndexAvailable()) {
					dataSelection.revert(operationContext.getCurrentIndex());
				}
			}
		} catch (IllegalStateException ex) {
			logger.log(Level.SEVERE, "Cannot complete revert operation as index is not available", ex);
		}
	}

	/**
	 * Creates a new data-selection object for the current operation type and image file on each
	 * call.
	 */
	protected void loadDataSelectionInterface() {
		OperationType operationType = operationContext
				.getCurrentOperationType();
		ImageFileInfo imageFileInfo = operationContext
				.getCurrentImageFileInfo();
		this.dataSelection = dataSelectionFactory.create(operationType,
				imageFileInfo);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING_INDEX:
			ProgressDialog loadingProgress = new ProgressDialog(this);
			loadingProgress
					.setMessage(getString(R.string.data_selection_loading_data_selections));
			// Not cancelable, so the loader stays until code removes it after the index load ends
			// or fails.
			loadingProgress.setCancelable(false);
			dialog = loadingProgress;
			break;
		case DIALOG_RESTORE_WARN: {
			AlertDialog.Builder restoreWarningDialog = new AlertDialog.Builder(
					this);
			restoreWarningDialog.setTitle(R.string.restore_file_warning_title);
			restoreWarningDialog
					.setMessage(R.string.restore_file_warning_message);
			restoreWarningDialog.setIcon(android.R.drawable.ic_dialog_alert);
			restoreWarningDialog.setPositiveButton(
					R.string.restore_file_warning_restore,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Removed rather than dismissed, so the next warning is built afresh.
							// A start failure shows an expected-error message instead of a toast.
							removeDialog(DIALOG_RESTORE_WARN);
							try {
								dataSelection.startOperation(DataSelectionActivityBase.this,
										DataSelectionActivityBase.this,
										operationContext);
							} catch (OperationComponentException ex) {
								logger.log(Level.SEVERE,
										"Error starting restore", ex);
								new DisplayExpectedError(DataSelectionActivityBase.this,
										R.string.restore_file_warning_error);
							}
						}
					});
			restoreWarningDialog.setNegativeButton(
					getString(R.string.data_selection_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only dismissed; the managed dialog is kept and shown again on the
							// next continue.
							dismissDialog(DIALOG_RESTORE_WARN);
						}
					});
			dialog = restoreWarningDialog.create();
			break;
		}
		case DIALOG_CORRUPT: {
			AlertDialog.Builder corruptDialog = new AlertDialog.Builder(this);
			corruptDialog.setTitle(R.string.data_selection_file_corrupt_title);
			corruptDialog
					.setMessage(R.string.data_selection_file_corrupt_message);
			corruptDialog.setIcon(android.R.drawable.ic_dialog_alert);
			// OK is the only way out, and it leaves the activity unless reverting throws, in which
			// case the unexpected-error display is shown instead.
			corruptDialog.setCancelable(false);
			corruptDialog.setPositiveButton(getString(R.string.general_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_CORRUPT);
							try {
								// revert the index before leaving the activity
								if (operationContext.isIndexAvailable()) {
									dataSelection
											.revert(operationContext
													.getCurrentIndex());
								}
								// Set before finish so onPause drops the current setting.
								cancelling = true;
								finish();
							} catch (Exception ex) {
								logger.log(Level.SEVERE,
										"Error backing out of corrupt file", ex);
								DisplayUnexpectedError.show(DataSelectionActivityBase.this,
										false);
							}
						}
					});
			dialog = corruptDialog.create();
			break;
		}
		case DIALOG_NO_MEDIA_WARNING:
		{
				AlertDialog.Builder noMediaWarningDialog = new AlertDialog.Builder(DataSelectionActivityBase.this);
			 	noMediaWarningDialog.setTitle(R.string.data_selection_dialog_title_no_media_warning);
			 	noMediaWarningDialog.setMessage(R.string.data_selection_dialog_message_no_media_warning);
			 	noMediaWarningDialog.setIcon(android.R.drawable.ic_dialog_alert);
			 	noMediaWarningDialog.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	removeDialog(DIALOG_NO_MEDIA_WARNING);
                    }
                });
			 	
			 	dialog = noMediaWarningDialog.create();
				break;
		}
		default: {
			break;
		}
		}
		
		return dialog;
	}
	
	/*
	 * This method will capture any down keys used in the activity.
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	  @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back marks the screen cancelled and reverts the index, then still passes the key to the
        // base class for its usual handling.
        String version = PackageInformation.getVersion(this);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          synchronized(stateChangeLock) {
          		logState(getClass(), "onKeyDown()", operationContext, cancelling);
	            cancelling = true;
	            if(operationContext.isIndexAvailable()) {
	                dataSelection.revert(operationContext.getCurrentIndex());
	            }
            }
        } else if ((version.equalsIgnoreCase("development")) && ( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)  ) ) {
	      // Only when the version reads development and a held volume key reaches repeat count 3
	      // exactly: volume up selects every row, volume down clears every row, and each change is
	      // saved before the rows are redrawn.
	      if (event.getRepeatCount() == 3) {
	          for (int i = 0; i < dataList.getCount(); i++) {
	              DataCategory data = (DataCategory)dataList.getItemAtPosition(i);
	              data.setSelected(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
	              dataSelection.setSelected(operationContext, data);
	          }
	          dataList.invalidateViews();
	      }
      }
     return super.onKeyDown(keyCode, event);
   }
	
	  @Override
      protected void onPause() {
        super.onPause();
        logState(getClass(), "onPause()", operationContext, cancelling);

        // The current setting is dropped only when the screen leaves with cancelling set; a pause
        // for any other reason keeps it.
        if(cancelling) operationContext.cancelCurrentSetting();
      }

      @Override
      protected void onResume() {
          // Runs before the subclasses' resume work, so the flag is already cleared when they load
          // the list.
          super.onResume();
          logState(getClass(), "onResume()", operationContext);
          
      	if (!guiceNotLoaded) {
    		//Now we are back into the activity clear away cancel status
	        cancelling = false;
        }
      }
}
