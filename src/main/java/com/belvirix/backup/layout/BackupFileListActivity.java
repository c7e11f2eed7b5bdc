/*
 * Lets the user choose an existing backup file or name a new one from a list whose row 0 is a
 * placeholder for "add new". Item clicks open numbered dialogs that onCreateDialog builds: name a
 * new backup, confirm replacing, choose replace or delete, and confirm deleting. The chosen entry
 * lives in the inherited selectedFile field and is stored with saveSelectedFile; later handlers
 * call getSelectedFile to restore it when it is null. Deletion runs on an OperationAsyncTask and
 * then reloads the list through FileListComplete, which filters the entries, puts the placeholder
 * at index 0 and binds a new adapter. onResume either jumps to SpriteBackup when the operation
 * context is running or finished, or starts loading the file list.
 */
package com.belvirix.backup.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.backup.R;
import com.belvirix.backup.engine.ActionOperation;
import com.belvirix.backup.engine.IOperation;
import com.belvirix.backup.engine.OperationAsyncTask;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.text.StringUtils;
import com.belvirix.util.Action;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BackupFileListActivity extends FileListActivityBase
{
	private static final Logger logger = Logger.getLogger(BackupFileListActivity.class.getName());
	
	@Override
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The title and listeners are set up only when the inherited guiceNotLoaded flag is false;
		// onResume makes the same check before touching operationContext.
		if(!guiceNotLoaded)
		{
			TextView title = (TextView) findViewById(R.id.file_list_title);
			title.setText(R.string.backup_file_selection_title);
			
			// Listeners are attached here and again in onConfigurationChanged, so both paths leave
			// the list wired the same way.
			attachListListeners();
			
			setFocusToAddNew();
		}
	}
	
	private void attachListListeners()
	{
		// Position 0 is the placeholder row that FileListComplete inserts at index 0, so it means
		// "add new"; any other position is a real backup entry from fileAdapter.
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{ 
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{ 
			    try
			    {
			    	// The cancelling flag is read under the inherited stateChangeLock, so the
			    	// check and the choice of file happen as one step against any other code that
			    	// holds the same lock.
			    	synchronized (stateChangeLock) 
		    		{
			    		logState(BackupFileListActivity.this.getClass(), "onItemClick()", operationContext, cancelling);
						if (!cancelling)
						{
							switch (position)
							{
								case 0:
									// this represents add new, get the file name then navigate to data selection
									showDialog(DIALOG_ENTER_BACKUP_NAME);
									break;
								default:
									// selectedFile must be set before showDialog, because
									// onPrepareDialog builds the replace message from it and the
									// dialog handlers act on it.
									selectedFile = fileAdapter.getItem(position);
									
									// The choice is stored so that getSelectedFile can restore it
									// when selectedFile is null, which several handlers below
									// check for.
									saveSelectedFile();
									
									// ignore the click if this file is being uploaded
									if(!selectedFile.isUploading())
									{
										// ask whether to replace the existing backup
										showDialog(DIALOG_REPLACE_BACKUP);
									}
									break;
							}
						}
						else
		    			{
			    			logger.warning("Not choosing file because in cancelling state");
		    			}
		    		}
			    }
				catch(Exception e)
				{
					logger.log(Level.SEVERE, "onItemClick() exception:", e);
				}
			}
		});
		
		// Unlike the short click, this path takes no lock and does not check cancelling; it only
		// opens the replace-or-delete choice for real entries.
		fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{ 
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
			{ 		
				switch (position)
				{
					case 0:
						// nothing happens on a long click on Create New Backup
						break;
					default:
						try
						{
							selectedFile = fileAdapter.getItem(position);
							
							saveSelectedFile();
							
							// ignore the click if this file is being uploaded
							if(!selectedFile.isUploading())
							{
								// offer replace or delete options
								showDialog(DIALOG_REPLACE_DELETE_BACKUP);
							}
						}
						catch(Exception e)
						{
							logger.log(Level.SEVERE, "onItemLongClick() exception:", e);
						}
						break;
				}
				
				// Returning true consumes the long click, so Android does not also deliver it as a
				// normal item click.
				return true;
			}
		});
	}
	
	/**
	 * showDialog calls this only the first time an id is shown; the dialog is then reused until
	 * removeDialog is called, which is why each handler removes its own dialog. Ids not handled
	 * here, such as the progress and error dialogs, go to the base class.
	 */
	@Override
    protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		
        switch(id) 
        {
        	case DIALOG_ENTER_BACKUP_NAME:
        		// add new backup: ask for the file name
                AlertDialog.Builder getBackupFileNameDialog = new AlertDialog.Builder(this);
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			// The view is inflated with no parent because the AlertDialog supplies its own
    			// container when setView is used.
    			final View nameView = inflater.inflate(R.layout.dialog_add_backup, null);
    			getBackupFileNameDialog.setView(nameView);
    			getBackupFileNameDialog.setTitle(getString(R.string.backup_file_selection_dialog_new_backup_title));
                getBackupFileNameDialog.setPositiveButton(getString(R.string.backup_file_selection_continue), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
                    	try
                    	{	             
                			// dismiss the dialog to allow it to be recreated with different text.
                    		// If we don't do this then even if we "removeDialog" later in the 
                    		// piece of code, the dialog is not recreated with the correct text.
                    		removeDialog(DIALOG_ENTER_BACKUP_NAME);
                    		
                    		EditText text = (EditText)nameView.findViewById(R.id.txtBackupFileName);
                    		
                    		// On an invalid name the dialog has already been removed, so after the
                    		// toast the user must tap the add-new row again to retry.
                    		if(!isFileNameValid(text.getText().toString()))
                    		{
                    			logger.finest("Invalid file name");
                    			
                    			final Toast toast = Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.backup_file_selection_dialog_error_invalid_file_name), Toast.LENGTH_LONG);
                    			toast.show();
                    		}
                    		else
                    		{
                    			// The name is matched exactly against display names in the loaded
                    			// list; an existing name goes to the replace confirmation instead
                    			// of creating a second entry with that name.
                    			ImageFileInfo replaceFile = fileExists(text.getText().toString());
                    			
                    			if(replaceFile != null)
                    			{
                    				logger.finest("File name exists");
                    				
                    				selectedFile = replaceFile;
                    				
                    				showDialog(DIALOG_REPLACE_BACKUP);
                    			}
                    			else
                    			{
                    				// no file with the same name:
                            		
                	        		try 
                	        		{
                						// A new name with no match starts a backup for a fresh
                						// entry and moves on to data selection.
                						showDataSelectionForNewFile(text.getText().toString());
                					}
                	        		catch (Exception e) 
                	        		{	        			
                	        			logger.log(Level.SEVERE, "showDataSelectionForNewFile() exception:", e);
                	        			
                	        			DisplayUnexpectedError.show(BackupFileListActivity.this, false);
                					}
                    			}
                    		}
                    	}
                    	catch(Exception e)
                		{
                    		logger.log(Level.SEVERE, "onClick() exception:", e);
                		}
                    }
                });

                getBackupFileNameDialog.setNegativeButton(getString(R.string.backup_file_selection_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {	                    	 
                    	try
                		{
                			removeDialog(DIALOG_ENTER_BACKUP_NAME);
                		}
                		catch(Exception e)
                		{
                			logger.log(Level.SEVERE, "onClick() exception:", e);
                		}
                    }
                });

                // The dialog is shown inside onCreateDialog because AlertDialog buttons do not
                // exist until the dialog has been shown, and getButton would return null before
                // that.
                final AlertDialog nameDialog = getBackupFileNameDialog.create();
                
                dialog = nameDialog;
                
                if(!nameDialog.isShowing())
                {
                	nameDialog.show();
                	
                	// by default the button is disabled
                	nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
                
                // The watcher is attached to the same inflated view that the positive button
                // handler reads, so both see the same text field.
                EditText fileName = (EditText)nameView.findViewById(R.id.txtBackupFileName);
                
                fileName.addTextChangedListener(new TextWatcher()
                {
					@Override
					public void afterTextChanged(Editable s) 
					{						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) 
					{									
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) 
					{
						// The button only tracks whether the field is empty; a name of spaces
						// alone still enables it and is rejected later by isFileNameValid.
						if(StringUtils.isEmpty(s))
						{
							// file name is empty, so disable the ok button
							nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						}
						else
						{
							// enabled the ok button
							nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
						}
					}	
                });
                
                break;
        	// The message text is not set here: onCreateDialog runs once per created dialog, while
        	// onPrepareDialog runs on every show and fills in the current file name.
        	case DIALOG_REPLACE_BACKUP:
         			// confirm replacing an existing backup
     				AlertDialog.Builder verifyReplaceBackupDialog = new AlertDialog.Builder(this);
     				verifyReplaceBackupDialog.setTitle(getString(R.string.backup_file_selection_dialog_replace_backup_title));
     				
     				LayoutInflater replace_inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     				
     				final View replaceView = replace_inflater.inflate(R.layout.dialog_text_only, null);
     				
     				verifyReplaceBackupDialog.setView(replaceView);
     				
     				verifyReplaceBackupDialog.setPositiveButton(
     						getString(R.string.backup_file_selection_dialog_replace_backup_replace), 
     						new DialogInterface.OnClickListener() {
     							public void onClick(DialogInterface dialog, int whichButton) {
     								try{
     									logger.info("Replace existing file " + selectedFile.getDisplayName());
     									// The dialog is dismissed and removed in its own try
     									// block, so the second block still runs
     									// showDataForExistingFile even if removal throws.
     									dialog.dismiss();
     									
     									removeDialog(DIALOG_REPLACE_BACKUP);
     								}
     								catch(Exception e)
     								{
     									logger.log(Level.SEVERE, "onClick() exception:", e);
     								}
     								
     								try
     								{
     									showDataForExistingFile();
     								}
     								catch(Exception e) 
     								{
         								logger.log(Level.SEVERE, "case DIALOG_REPLACE_BACKUP: onClick: ", e); 
     								}
     							}
     						}
     				);

     				verifyReplaceBackupDialog.setNegativeButton(
     						getString(R.string.backup_file_selection_dialog_replace_backup_cancel), 
     						new DialogInterface.OnClickListener() {
     							public void onClick(DialogInterface dialog, int whichButton) {
     								try
     					            {
     					            	removeDialog(DIALOG_REPLACE_BACKUP);
     					            }
     					            catch(Exception e)
     					            {
     					            	logger.log(Level.SEVERE, "onClick() exception:", e);
     					            }
     							}
     						}
     					);
     				
     				dialog = verifyReplaceBackupDialog.create();
        	
        			break;
        	// This dialog uses buttons from its own layout rather than builder buttons, so each
        	// click listener must remove the dialog itself; setCancelable(true) lets the back key
        	// close it.
        	case DIALOG_REPLACE_DELETE_BACKUP:
        		// choose between replacing and deleting a backup
        		AlertDialog.Builder replaceDeleteBackupDialog = new AlertDialog.Builder(this);

        		LayoutInflater replace_delete_inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				final View replaceDeleteView = replace_delete_inflater.inflate(R.layout.dialog_replace_delete_backup, null);
				
				replaceDeleteBackupDialog.setView(replaceDeleteView);
				
				replaceDeleteBackupDialog.setCancelable(true);
				
				final Button replaceButton = (Button)replaceDeleteView.findViewById(R.id.btnDialogReplaceBackup);
				
				final Button deleteButton = (Button)replaceDeleteView.findViewById(R.id.btnDialogDeleteBackup);
				
				replaceButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						try
						{
							logger.info("Replace clicked");
							
							removeDialog(DIALOG_REPLACE_DELETE_BACKUP);
							
							showDataForExistingFile();
						}
						catch(Exception e)
						{
							logger.log(Level.SEVERE, "onClick() exception:", e);
						}
					}
				});
				
				deleteButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						try
						{
							logger.info("Delete clicked");
							
							// The choice dialog is removed before the delete confirmation is
							// shown, so only one of them is on screen at a time.
							removeDialog(DIALOG_REPLACE_DELETE_BACKUP);
							
							fileListComplete = new FileListComplete();
							
							showDialog(DIALOG_DELETE_BACKUP);
						}
						catch(Exception e)
						{
							logger.log(Level.SEVERE, "onClick() exception:", e);
						}
					}
				});

				dialog = replaceDeleteBackupDialog.create();
     				
     			break;
        	case DIALOG_DELETE_BACKUP:
        		// confirm deleting a backup
        		AlertDialog.Builder verifyDeleteBackupDialog = new AlertDialog.Builder(this);
        		verifyDeleteBackupDialog.setTitle(getString(R.string.backup_file_selection_dialog_delete_backup_title));
        		
        		LayoutInflater delete_inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View deleteView = delete_inflater.inflate(R.layout.dialog_text_only, null);
				verifyDeleteBackupDialog.setView(deleteView);
				
        		verifyDeleteBackupDialog.setPositiveButton(
        				getString(R.string.backup_file_selection_dialog_delete_backup_delete), 
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int whichButton) {
        						try
        			            { 	                     
        							removeDialog(DIALOG_DELETE_BACKUP);
        			            }
        			            catch(Exception e)
        			            {
        			            	logger.log(Level.SEVERE, "onClick() exception:", e);
        			            }
        						
        						logger.info("Delete existing file");
        						
        						try
        						{
        							// An OperationLocationException is wrapped in an
        							// IllegalStateException and thrown out of onClick, unlike the
        							// other handlers, which only log.
        							deleteSelectedFile();
        						}
        						catch(OperationLocationException e)
        						{
        							throw new IllegalStateException("Unhandled Exception", e);
        						}
        					}
        				}
        		);

        		verifyDeleteBackupDialog.setNegativeButton(
        				getString(R.string.backup_file_selection_dialog_delete_backup_cancel), 
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int whichButton) {
        						try
        						{
        							removeDialog(DIALOG_DELETE_BACKUP);
        						}
        						catch(Exception e)
        						{
        							logger.log(Level.SEVERE, "onClick() exception:", e);
        						}
        					}
        				}
        		);
        		
        		dialog = verifyDeleteBackupDialog.create();
        		
        		break;
        	default:
    			dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
	
	/*
	 * Allow dialog and its UI elements to update just before it is made visible.
	 * This is used to include the selected File Name in the Replace Backup message
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// The inherited preparation runs first; the switch then changes only the replace dialog's
		// message.
		super.onPrepareDialog(id, dialog);
		
		try
		{
			switch(id)
			{
				case DIALOG_REPLACE_BACKUP:
					// The string resource holds a "%filename" placeholder, which is replaced with
					// the selected file's display name, for example "Replace %filename?" becoming
					// "Replace photos?" for an entry named "photos".
					String replaceXfileName = this.getString(R.string.backup_file_selection_dialog_replace_backup_message);											
				
					TextView replaceMessage = (TextView)dialog.findViewById(R.id.dialogReplaceMessage);
					try
					{
						// If the activity lost its selection, getSelectedFile restores it before
						// the name is read; if that fails, the inner catch only logs and the
						// message keeps its old text.
						if(selectedFile == null)
						{ 
							getSelectedFile();
						}
					
						replaceMessage.setText(replaceXfileName.replace("%filename",selectedFile.getDisplayName()));
					}
					catch(Exception e)
					{
						logger.log(Level.SEVERE, "Unable to determine selected file", e);
					}
					
					break;
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Error showing dialog", e);
			
			// Only an error outside the inner try, such as a failed string lookup, dismisses the
			// replace dialog.
			dismissDialog(DIALOG_REPLACE_BACKUP);
		}
		
		
	}
	
	/**
	 * Shows a progress dialog, then removes the entry in the background with a single
	 * ActionOperation; FileDeleteComplete closes the progress dialog and reloads or reports the
	 * error.
	 */
	private void deleteSelectedFile() throws OperationLocationException
	{  
		showDialog(DIALOG_DELETING_FILE);
		
		OperationAsyncTask operationAsyncTaskInProgress = new OperationAsyncTask();
		operationAsyncTaskInProgress.setOnPostExecute(new FileDeleteComplete());
		
		operationAsyncTaskInProgress.execute(new IOperation[]{
			new ActionOperation(new Action() {
				
				@Override
				public void execute() throws Exception 
				{
					// selectedFile is read when the action runs in the background, not when the
					// task is created, so it is restored there if it is null at that time.
					if(selectedFile == null)
					{
						getSelectedFile();
					}	
					// remove the selected file from the provider
					operationContext.getCurrentLocation().removeEntry(selectedFile);
				}
					
			}, BackupFileListActivity.this)
		});
	}
	
	/**
	 * Handles the end of a delete: the progress dialog is always removed first, and then the list
	 * is either reloaded or the delete error dialog is shown.
	 */
	private final class FileDeleteComplete implements OperationCompleteEvent
	{
		public void handle(OperationResult args)
		{
			removeDialog(DIALOG_DELETING_FILE);
			
			boolean errorOccurred = false;
			
			// If removeEntry threw, the result is not successful and DIALOG_DELETE_ERROR is shown
			// with the old list left in place; if the reload itself throws, the same error dialog
			// is shown.
			if (args.isSuccessfull())
			{
				try
				{
					//re-create the list of files after a delete:
					getFileList(new FileListComplete());
				}
				catch(Exception e)
				{
					errorOccurred = true;
				}
			}
			else
			{
				errorOccurred = true;
			}
			
			if(errorOccurred)
			{
				showDialog(DIALOG_DELETE_ERROR);
			}
		}

	}
	
	/**
	 * Starts a backup that will overwrite the selected entry, then hands over to the base class
	 * for the next screen.
	 */
	@Override
	protected void showDataForExistingFile()
	{
		try
		{
			if(selectedFile == null)
			{
				getSelectedFile();
			}

			operationContext.initialiseBackup(selectedFile);
		}
		catch (OperationLocationException e) 
		{	
			logger.log(Level.SEVERE, "Unable to show data for selected file.", e);
			
			DisplayUnexpectedError.show(BackupFileListActivity.this, false);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Unable to determine selected file.", e);

			DisplayUnexpectedError.show(BackupFileListActivity.this, false);
		}
		
		// The base call runs whether or not initialisation succeeded, so it follows even after the
		// unexpected-error dialog has been shown.
		super.showDataForExistingFile();
	}
	
	/**
	 * Checks run in order: not empty, not only spaces, at most 160 bytes, then accepted by the
	 * current location; any failed check returns false.
	 */
	private boolean isFileNameValid(String fileName)
	{
		boolean isFileNameValid = false;
		
		// file name is NOT empty
		if (fileName.length() != 0)
		{
		    // no white space only String
			if (fileName.replaceAll(" ", "").equals(""))
			{
				logger.finest("Empty String File Name Detected!");
			}
			else
			{
				// file name length no more than 160 Bytes
				final int limitFileNameBytes = 160;
			    // The limit counts bytes in the platform default charset, which on Android is
			    // UTF-8; 60 characters that each take 3 bytes make 180 bytes and are rejected,
			    // while 160 ASCII characters are allowed.
			    if(limitFileNameBytes < fileName.getBytes().length)
			    {
    				logger.log(Level.WARNING, "File Name Over " + limitFileNameBytes + " Bytes, " + 
    												"Current File Name Contain " + fileName.getBytes().length + " Bytes.");
			    }
			    else
			    {
			    	// let the current location decide whether the name is acceptable
	    			IOperationLocation location = locationManager.getLocation(operationContext.getCurrentLocation().getType());
	    
	    			if(location.isValidEntry(ImageFileInfo.createNew(fileName, false)))
	    			{
	    				isFileNameValid = true;
	    			}
			    }
			}
		}
		
		return isFileNameValid;
	}
	
	/**
	 * Linear scan that returns the first entry whose display name equals the given name exactly,
	 * or null if there is none; the comparison is case-sensitive.
	 */
	private ImageFileInfo fileExists(String fileName)
	{
		ImageFileInfo fileExists = null;
		
		for(ImageFileInfo fileInfo : fileListItems)
		{
			if(fileName.equals(fileInfo.getDisplayName()))
			{
				fileExists = fileInfo;
				
				break;
			}
		}
		
		return fileExists;
	}
	
	private void showDataSelectionForNewFile(String fileName) throws OperationLocationException
	{
		// initialise the backup with a new file entry
		operationContext.initialiseBackup(ImageFileInfo.createNew(fileName, false));
		
		showDataSelection();
	}
	
	// handle landscape and portrait change,detect screen
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Android calls this instead of recreating the activity only for the changes the activity
		// declares it handles, so the listeners and focus are set up again here by hand.
		super.onConfigurationChanged(newConfig);
		attachListListeners();
		setFocusToAddNew();
	}
	
	/**
	 * A count of 1 means the list holds only the add-new row, so that row is offered focus; with
	 * any real backups present, focus is left alone.
	 */
	private void setFocusToAddNew()
	{
		logger.finest("Only one item in the list set current focus to Add New " +
						"current count: " + fileList.getCount());
		
		// by default first item is add new we want this to have focus.
		
		if (fileList.getCount() == 1)
		{
			fileList.focusableViewAvailable(fileList);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(!guiceNotLoaded)
		{
			// A running or finished operation sends the user to SpriteBackup instead of this list;
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing SpriteBackup forward and closes the
			// activities above it.
			if(operationContext.inProgress() || operationContext.isComplete())
			{
				Intent spriteBackupIntent = new Intent(getApplicationContext(), SpriteBackup.class);
				spriteBackupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(spriteBackupIntent);
			}
			else
			{
				try 
		    	{	
					getFileList(new FileListComplete());
				} 
		    	catch(Exception e)
		    	{
		    		logger.log(Level.SEVERE, "Error retrieving file list", e);	
		    		
		    		// Setting cancelling makes later item clicks be ignored while the error is
		    		// shown; if the error dialog itself fails, the activity finishes.
		    		cancelling = true;
		    		
		    		try
		    		{
		    			DisplayUnexpectedError.show(BackupFileListActivity.this, true);
		    		}
		    		catch(Exception dialogException)
		    		{
		    			logger.log(Level.SEVERE,"Error retrieving file list", dialogException);
		    			
		    			finish();
		    		}
		    	}
			}
		}
	}
	
	/**
	 * Handles the result of loading the file list: on success it filters the entries, adds the
	 * placeholder row and binds a new adapter; on failure it enters the cancelling state and shows
	 * an error.
	 */
	private final class FileListComplete implements OperationCompleteEvent 
	{
		private static final long serialVersionUID = -5198473141527135750L;

		public void handle(OperationResult args)
		{
			// The finding-files dialog is removed whatever the result, so it never stays on screen
			// after the load ends.
			BackupFileListActivity.super.removeDialog(DIALOG_FINDING_FILES);
			
			if (args.isSuccessfull())
			{
				processFileList();
			
				// Entries are removed through the iterator, because removing from fileListItems
				// directly inside the loop would throw ConcurrentModificationException.
				Iterator<ImageFileInfo> iterator = fileListItems.iterator();
				
				while(iterator.hasNext())
				{
					ImageFileInfo fileItem = iterator.next();
					
					// remove any scheduled tasks from files manager
					// unless they are in progress:
					if(!fileItem.isUploading() && fileItem.isScheduled())
					{
						iterator.remove();
					}
				}
				
				// The placeholder has every flag false and is inserted at index 0, which is the
				// position the click handlers treat as "add new".
				ImageFileInfo dummy = new ImageFileInfo("dummy", "dummy", 0L, 0L, false);
				dummy.setEncryptedWithKey(false);
				dummy.setEncryptedWithPassword(false);
				dummy.setCompressed(false);
				dummy.setIsUploading(false);
				dummy.setIsCached(false);
				dummy.setIsRemote(false);
				
				fileListItems.add(0, dummy);
				logger.finest("dummy file added");
				
				// A new adapter is built on each load and replaces the old one, so the list always
				// reflects the filtered items plus the placeholder.
				fileAdapter = new FileListAdapter(operationContext, BackupFileListActivity.this, R.layout.backup_add, fileListItems);
			
				fileList.setAdapter(fileAdapter);	
			}
			else
			{
				logger.log(Level.SEVERE, "Unable to get file list", args.getException());
				cancelling = true;

				DisplayUnexpectedError.show(BackupFileListActivity.this, true);
			}
			
			// Focus is updated on both success and failure; after a failed load, the list keeps
			// whatever adapter it had before.
			setFocusToAddNew();
		}	
	}
}
