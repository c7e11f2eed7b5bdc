package com.belvirix.backup.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.backup.R;
import com.belvirix.backup.SpriteBackupLoader;
import com.belvirix.backup.app.GuiceContainer;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.categories.CategoryStringFactory;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.engine.OperationProgressEventArgs;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.settings.EncryptionManager;
import com.belvirix.controller.controller_fileaccess;
import com.belvirix.diagnostics.BackupComponentException;
import com.belvirix.diagnostics.BackupFileException;
import com.belvirix.diagnostics.DisplayExpectedError;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.diagnostics.RestoreComponentException;
import com.belvirix.imagefile.ImageFileFormatException;
import com.belvirix.imagefile.storage.ImageFileRecognizer;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Progress extends Activity
{
	// Internal access to Logger for use
	private static Logger logger = Logger.getLogger(Progress.class.getName());
	
	/**
	 * The value is kept across instances and starts empty, so the first restore category is always
	 * logged.
	 */
	private static String lastRestoreMessage = "";
	
	// Current user screen context (of form)
	private Context context;

	// Accessor for phone file system
	private controller_fileaccess myFiles;
	
	// Manages audit output
	private IOperationAuditManager operationAuditManager;
	
	// Encryption settings manager
	private EncryptionManager encryptionManager;

	// Manages current operation vars
	private IOperationContext operationContext;
	
	// Holds records about a backup file
	private ImageFileRecognizer imageFileRecognizer;
	
	// Popup dialog while loading index
	private ProgressDialog diaIndex;

    /**
     * The handler is created with the activity, so the timer runs on the thread that created it.
     */
    private Handler updateHandler = new Handler();
   
    private long startTime;

    /**Request code for the loader activity return call */
    static final int LOADER_REPLY = 2;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        myFiles = new controller_fileaccess();

        // Set up the form 
        setContentView(R.layout.operation_progress);
        // One button starts the operation and, while it runs, stops it.
        Button btnStart = (Button)findViewById(R.id.btnStartStop);
        
        /*
         * Initialize progress on startup
         */
        try
        {
        	// Save current context
        	context = this;
        	
        	// Initialize local object
        	encryptionManager = new EncryptionManager(this);
        	
        	// Get object to save audit information to
        	operationAuditManager = 
        		GuiceContainer.getInjector().getInstance(IOperationAuditManager.class);
        	
        	// Get current operation information
        	operationContext = 
        		GuiceContainer.getInjector().getInstance(IOperationContext.class);

        	// If an operation is in progress then setup the timer and initial display
        	// and populate the display
	       	if (operationContext.inProgress())
    		{
	       		// onPause unregisters both event handlers, so a new instance of this screen must
	       		// attach its own handlers to an operation that is still running.
	       		operationContext.registerOnProgress(
	       			new OperationProgressEventImplementation (
	       				operationContext.getCurrentIndex()));
	       		
	       		operationContext.registerOperationComplete(
	       			new OperationCompleteEventImplementation());
	       		
		       	setProgressStart();
		       	
	            // Remove before posting so only one self-rescheduling timer chain runs. A second
	            // chain would update the clock twice per second.
	            updateHandler.removeCallbacks(updateTask);
	            updateHandler.post(updateTask);
    		}
        	else
	       		setProgressEnd();
        }
        catch (Exception e)
        {
        	logger.log(Level.SEVERE, "Error during screen generation" , e);
        	new DisplayUnexpectedError(context);
        }

        
        // Establish listener for button clicks
        btnStart.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (v.getId() == R.id.btnStartStop)
                {
                	// This is a backup
                	if (getIntent().getIntExtra("Type", 1) == 1)
                	{
                		try
                		{
                			// A press during a running backup always cancels it and never starts a
                			// second one.
                			if (operationContext.inProgress())
                			{
                				// If already backing up, cancel backup
                				stopOperation();
                			}
                			else
                			{
                				// if index is available (already loaded) then start backing up
	       						if (operationContext.isIndexAvailable())
	       						{
	       							// Clear files for backing up
	       							myFiles.clearToStartBackup(getApplicationContext(), operationContext.getCurrentIndex());
	
	       							// start the backup
	       							startBackup();
	       						}
	       						// Otherwise an index needs to be built before backing up
	       						else
	       						{
		       						// Build the index, then continue with backup
		       						diaIndex = ProgressDialog.show(context, "", getResources().getString(R.string.backup_loading_selections), true);
		       						
		       						// Building the index is asynchronous. The loading dialog stays
		       						// up until indexComplete dismisses it and starts the backup.
		       						operationContext.buildIndex(
			       						new IIndexComplete()
			           					{
			       							public void indexComplete(Index currentIndex)
			       							{
			       								// Once index is built, start the backup
			       								try
			       								{
			       									// Hide the alert
			       									diaIndex.dismiss();

			       									// Clear files for backing up
			       									myFiles.clearToStartBackup(getApplicationContext(),
			       										operationContext.getCurrentIndex());

			       									// Start the backup
			       									startBackup();
			       								}
			       								catch (BackupComponentException e)
			       								{
			       									logger.log(Level.SEVERE, "Error during backup" , e);
												 	new DisplayUnexpectedError(context); 
			       								}
			       								catch (Exception e)
			       								{
			       									logger.log(Level.SEVERE, "Error during backup" , e);
			       									new DisplayUnexpectedError(context); 
			       								}
			       							}
			       						});
	       						}
                			}
						}
                		catch (BackupComponentException e)
                		{
               				// Component errors are shown as a toast with their own message and are
               				// not logged.
               				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
               			}
                		catch (Exception e)
                		{
                			logger.log(Level.SEVERE, "Error during backup" , e);
                			if (diaIndex != null)
                				diaIndex.dismiss();
                			new DisplayUnexpectedError(context);
                		}
                	}
                	else
                	{
                		try
                		{
	                		// A press during a running restore always cancels it.
	                		if (operationContext.inProgress())
	                		{
	                    		// If already restoring, cancel restore
		       					stopOperation();
	                		}
	       					else
	       					{
	       						// If index is available (already loaded) and then run pre restore check
	       						if (operationContext.isIndexAvailable())
	       						{
	       							// Ensure file is ready for restoring
	       							myFiles.clearToStartRestore(getApplicationContext(),
	       								operationContext.getCurrentIndex());

	       							// Check the backup file
	       							preRestoreCheck();
	       						}
	       						else
	       						{
		       						// Load the index, then continue with restore
		       						diaIndex = ProgressDialog.show(context, "", getResources().getString(R.string.restore_loading_selections), true);
		       						// The index is loaded from the same file path that
		       						// preRestoreCheck and startRestore read.
		       						operationContext.loadIndex(
			       						new IIndexComplete()
			           					{
			       							public void indexComplete(Index currentIndex)
			       							{
			       								// Index is loaded, continue with the restore
			       								try
			       								{
			       									// Close loading popup
			       									diaIndex.dismiss();

			       									// Ensure file is ready for restoring
			       									myFiles.clearToStartRestore(getApplicationContext(),
			       										operationContext.getCurrentIndex());

			       									// Check the backup file
				       								preRestoreCheck();
			       								}
			       								catch (RestoreComponentException e)
			       								{
			       									Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			       								}
			       								catch (BackupFileException e)
			       								{
			       									logger.log(Level.SEVERE, "Error during restore, corrupt file" , e);
			       									diaIndex.dismiss();
			       									new DisplayExpectedError(context, R.string.error_corrupt_file);
			       								}
			       								catch (ImageFileFormatException e)
			       								{
			       									logger.log(Level.SEVERE, "Error during restore, corrupt file" , e);
			       									diaIndex.dismiss();
			       									new DisplayExpectedError(context, R.string.error_corrupt_file);
			       								}
			       								catch (Exception e)
			       								{
				       								logger.log(Level.SEVERE, "Error during restore" , e);
				       								new DisplayUnexpectedError(context);
			       								}
			       							}
			       						}, myFiles.getOperationFilePath(getApplicationContext(), 2) + ".sbf");
	       						}
	       					}
                		}
                		catch (RestoreComponentException e)
                		{
               				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
               			}
                		catch (BackupFileException e)
                		{
                			logger.log(Level.SEVERE, "Error during restore" , e);
                			if (diaIndex != null)
                				diaIndex.dismiss();
                			new DisplayExpectedError(context, R.string.error_corrupt_file);
                		}
                		catch (ImageFileFormatException e)
                		{
                			logger.log(Level.SEVERE, "Error during restore, corrupt file" , e);
                			if (diaIndex != null)
                				diaIndex.dismiss();
                			new DisplayExpectedError(context, R.string.error_corrupt_file);
                		}
                		catch (Exception e)
                		{
                			logger.log(Level.SEVERE, "Error during restore" , e);
                			if (diaIndex != null)
                				diaIndex.dismiss();
                			new DisplayUnexpectedError(context);
                		}
                	}
                }
            }
        });
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	// Audit sessions are paired: onStart begins one and onStop ends it.
    	if (operationAuditManager != null)
    		operationAuditManager.beginSession();
    }
    
    /** Start the backup operation **/
    private void startBackup() throws Exception
    {
    	// Set screen up for visuals
       	setProgressStart();
       	
       	// Start running timer
       	startTime = SystemClock.uptimeMillis();

        // Remove before posting so a restarted operation does not leave an old timer chain running
        // alongside the new one.
        updateHandler.removeCallbacks(updateTask);
        updateHandler.post(updateTask);
        
        // Get the file name
        SharedPreferences appPrefs = context.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
        
        // Log that backup has started
    	operationAuditManager.backupStarted(appPrefs.getString("backup-filename", ""),
    		operationContext.getCurrentIndex());
        
        // Start the backup
    	if (encryptionManager.isEncryptionEnabled())
    	{
    		logger.log(Level.INFO, "Encryption is on");
    		
    		// Show we're initializing encryption on progress screen
    		TextView txtUpdate = (TextView)findViewById(R.id.txtOperationProgressTitle);
    		// The title is replaced by the first category event once the engine reports progress.
    		txtUpdate.setText(R.string.operation_initializing_encryption);

    		// Start the backup
    		operationContext.startBackupWithEncryption(myFiles.getOperationFilePath(getApplicationContext(),
    			1) + ".sbf", encryptionManager.getSalt(), encryptionManager.getPassword(),
    			new OperationProgressEventImplementation (operationContext.getCurrentIndex()),
    			new OperationCompleteEventImplementation());
    	}
    	else
    	{
    		// Start the backup
    		operationContext.startBackup(myFiles.getOperationFilePath(getApplicationContext(),
    			1) + ".sbf",
    			new OperationProgressEventImplementation (operationContext.getCurrentIndex()),
    			new OperationCompleteEventImplementation());
    	}
    }
    
    /**
     * All processing required before restoring  data (eg check if encryption is needed)
     * @throws BackupFileException
     * @throws Exception 
     */
    private void preRestoreCheck() throws BackupFileException, Exception
    {
    	// Validate the backup file before restoring
    	imageFileRecognizer = new ImageFileRecognizer(myFiles.getOperationFilePath(
    		getApplicationContext(), 2) + ".sbf");
    	
    	// Validity is checked before encryption, so a corrupt file never reaches the password
    	// prompt. The exception is shown to the user as a corrupt-file error by the caller.
    	if (!imageFileRecognizer.getIsValid())
    	{
    		throw new BackupFileException("The selected file is corrupt");
    	}

    	// If the file is encrypted a file password is needed: prompt for it if not yet
    	// entered, otherwise just check it directly
    	if (imageFileRecognizer.getIsEncrypted())
    	{
    		// only prompt the user if they haven't entered it already
    		if (operationContext.getFilePassword() == "")
    		{
				// load password dialog
				final LayoutInflater factory = LayoutInflater.from(this);
				final View dialogView = factory.inflate(R.layout.dialog_enter_password, null);
	
				// create new dialog
				AlertDialog alertPasswordDialog = 
					new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.prefs_enter_password_title).setView(dialogView)
	
						// set okay button
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							// handle an okay click
							public void onClick(DialogInterface dialog, int whichButton)
							{
	    						TextView txtPassword1 = 
									(TextView)dialogView.findViewById(R.id.txtPassword);
								
	    						// Set password value
	    						operationContext.setFilePassword(txtPassword1.getText().toString());
	
								// Verify the entered password against the file
    							try
								{
									checkPassword();
								}
    							catch (Exception e)
								{
    								logger.log(Level.SEVERE, "Error verifying file password" , e);
    								new DisplayUnexpectedError(context);
								}
							}
	
						// set cancel button (clear password)
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
						{
							// handle a cancel click
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// An empty password marks it as not entered, so the next start
								// will prompt again.
								operationContext.setFilePassword("");
							}
						}).create();
	
				// show new dialog
				alertPasswordDialog.show();	
    		}
    		else
    		{
    			// just check the current password
    			checkPassword();
    		}
    	}
    	else
    	{
			// file already known to be non encrypted, so start restore
			startRestore();
    	}
    }
    
    /** Start the restore operation **/
    private void startRestore() throws Exception
    {
        // Set screen up for visuals and start timer
    	setProgressStart();
       	startTime = SystemClock.uptimeMillis();
        // Remove before posting so only one timer chain runs for this restore.
        updateHandler.removeCallbacks(updateTask);
        updateHandler.post(updateTask);

        // Get the file name
        SharedPreferences appPrefs = context.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
        
        // Log that restore has started
    	operationAuditManager.restoreStarted(appPrefs.getString("restore-filename", ""),
    		operationContext.getCurrentIndex());

		logger.log(Level.INFO, "Starting restore...");
		
		logger.log(Level.INFO, "Reading backup file " + myFiles.getOperationFilePath(getApplicationContext(), 2));

		// Read the backup file details
		imageFileRecognizer = new ImageFileRecognizer(myFiles.getOperationFilePath(
    		getApplicationContext(), 2) + ".sbf");

    	// Whether to decrypt is decided by the file's own flag, not by the current encryption
    	// setting.
    	if (imageFileRecognizer.getIsEncrypted())
    	{
    		// Show we're initializing encryption on progress screen
    		TextView txtUpdate = (TextView)findViewById(R.id.txtOperationProgressTitle);
    		txtUpdate.setText(R.string.operation_initializing_encryption);

    		// just start the encrypted restore (already checked encryption password)
    		operationContext.startRestoreWithEncryption(myFiles.getOperationFilePath(getApplicationContext(),
    			2) + ".sbf", encryptionManager.getSalt(), operationContext.getFilePassword(),
    			imageFileRecognizer.getIsCompressed(), new OperationProgressEventImplementation(
    				operationContext.getCurrentIndex()), new OperationCompleteEventImplementation());
    	}
    	else
    	{
			// Start the restore
			operationContext.startRestore(myFiles.getOperationFilePath(getApplicationContext(),
				2) + ".sbf", imageFileRecognizer.getIsCompressed(),
    			new OperationProgressEventImplementation(operationContext.getCurrentIndex()),
    			new OperationCompleteEventImplementation());
    	}
    }
    
    /**
     * Checks the given password matches the given salt and proceeds with the required step
     * (restore or error message)
     * 
     * @throws ImageFileFormatException
     * @throws IOException
     * @throws GeneralSecurityException
     */
    private void checkPassword() throws ImageFileFormatException, IOException, GeneralSecurityException, Exception
    {
    	String filePassword = operationContext.getFilePassword();
    	
		// check password length
		if (filePassword.length() < 4)
		{
			// password is not long enough, show error message
			operationContext.setFilePassword("");

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.prefs_change_password_error_length)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setTitle(R.string.prefs_incorrect_password_title)
		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
		           public void onClick(DialogInterface dialog, int whichButton)
		           {
		        	   try
						{
		        		   preRestoreCheck();
						}
		        	   catch (Exception e)
						{
		        		   logger.log(Level.SEVERE, "Error verifying file password" , e);
		        		   new DisplayUnexpectedError(context);
						}
		           }
		       })
		       .setCancelable(false);
			
			AlertDialog alert = builder.create();
			alert.show();
			
			// Stop here so a short password never reaches the file check or starts a restore.
			return;
		}
		
		// check the given password matches the stored salt, if not show an error
		if (imageFileRecognizer.checkPassword(encryptionManager.getSalt(), filePassword))
		{
			// password was fine, just start restore
			 startRestore();
		}
		else
		{
			// password does not match, show a dialog message
			operationContext.setFilePassword("");

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.prefs_incorrect_password)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setTitle(R.string.prefs_incorrect_password_title)
		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
		           public void onClick(DialogInterface dialog, int whichButton)
		           {
		        	   try
						{
		        		   preRestoreCheck();
						}
		        	   catch (Exception e)
						{
		        		   logger.log(Level.SEVERE, "Error verifying file password" , e);
		        		   new DisplayUnexpectedError(context);
						}
		           }
		       })
		       .setCancelable(false);
			
			AlertDialog alert = builder.create();
			alert.show();
		}
    }
    
    /**
     * Stops the current operation (cancel backup or cancel restore process)
     */
    private void stopOperation()
    {
    	try
    	{
	        Button btnStart = (Button)findViewById(R.id.btnStartStop);
	        
	        // Change button to cancelling message
	        if (getIntent().getIntExtra("Type", 1) == 1)
	        {
	        	logger.log(Level.INFO, "Cancelling backup...");
	        	btnStart.setText(R.string.operation_backup_stopping);
	        }
	        else
	        {
	        	logger.log(Level.INFO, "Cancelling restore...");
	        	btnStart.setText(R.string.operation_restore_stopping);
	        }
	
	        // Disable button while it is being cancelled
	   		btnStart.setEnabled(false);
	   		
   			// Remove progress event handlers
	   		operationContext.unregisterOnProgress();
    		
   			// Cancel the current operation
			operationContext.cancel();
    	}
       	catch (Exception e)
    	{
       		logger.log(Level.SEVERE, "Error setting screen display to end state" , e);
       		new DisplayUnexpectedError(context);
       		// Reset the timer base so a later restore of state does not resume the interrupted
       		// clock.
       		startTime = 0;
    	}
    }
    
    /**
     * Any failure while setting up the screen is reported as a plain Exception with a fixed
     * message.
     */
    private void setProgressStart() throws NullPointerException, Exception
    {
    	try
    	{
	        // Get references
	        Button btnStart = (Button)findViewById(R.id.btnStartStop);
	        TextView txtUpdate = (TextView)findViewById(R.id.txtOperationProgressTitle);
	        TextView txtTime = (TextView)findViewById(R.id.txtOperationProgressTime);
	        TextView txtTimeTitle = (TextView)findViewById(R.id.txtOperationProgressTimeTitle);
	        ProgressBar prgProgress = (ProgressBar)findViewById(R.id.prgOperationProgress);
	
	        // Update button
	        if(getIntent().getIntExtra("Type", 1) == 1)
	        {
	        	btnStart.setText(R.string.operation_progress_button_stop_backup);
	        }
	        else
	        {
	        	btnStart.setText(R.string.operation_progress_button_stop_restore);
	        }
	        
	   		btnStart.setEnabled(true);
	   		
	   		if (operationContext.inProgress())
	   		{
	            CategoryStringFactory stringFactory = new CategoryStringFactory(context);
	
	            // If an operation is current in progress use it to set the current category
	            if (getIntent().getIntExtra("Type", 1) == 1)
	            {
	    	        txtUpdate.setText(this.getString(R.string.backup_progress_prefix) + " " +
	    	        	stringFactory.getLocalCategoryString(operationContext.getCurrentCategory()) + "...");
	            } 
	            else
	            {
	    	        txtUpdate.setText(this.getString(R.string.restore_progress_prefix) + " " +
	    	        	stringFactory.getLocalCategoryString(operationContext.getCurrentCategory()) + "...");
	            }
	   		}
	   		else
	   		{
		        // Nothing is in progress yet so reset the text
		        txtUpdate.setText("");
	   		}
	        
	        // Show time details
	        txtTime.setVisibility(View.VISIBLE);
	        txtTimeTitle.setVisibility(View.VISIBLE);
	        
	        // Activate progress
	        prgProgress.setEnabled(true);
	        prgProgress.setProgress(0);
    	}
    	catch (Exception e)
    	{
    		throw new Exception ("Unknown problem getting local string for category");
    	}
    }
    
    private void setProgressEnd()
    {
    	try
    	{
	        // Get references
	        Button btnStart = (Button)findViewById(R.id.btnStartStop);
	        TextView txtUpdate = (TextView)findViewById(R.id.txtOperationProgressTitle);
	        TextView txtTime = (TextView)findViewById(R.id.txtOperationProgressTime);
	        TextView txtTimeTitle = (TextView)findViewById(R.id.txtOperationProgressTimeTitle);
	        ProgressBar prgProgress = (ProgressBar)findViewById(R.id.prgOperationProgress);
	
	        if(getIntent().getIntExtra("Type", 1) == 1)
	        {
		        btnStart.setText(R.string.operation_progress_button_start_backup);
		        txtUpdate.setText(R.string.operation_progress_title_backup);
	        }
	        else
	        {
		        btnStart.setText(R.string.operation_progress_button_start_restore);
		        txtUpdate.setText(R.string.operation_progress_title_restore);
	        }
	        
	   		btnStart.setEnabled(true);
	        
	        // Hide time details (no longer running now)
	        txtTime.setVisibility(View.INVISIBLE);
	        txtTimeTitle.setVisibility(View.INVISIBLE);
	        
	        // Reset progress
	        prgProgress.setEnabled(false);
	        prgProgress.setProgress(0);
	   		
	   		// reset timer
	   		startTime = 0;
    	}
       	catch (Exception e)
    	{
       		logger.log(Level.SEVERE, "Error setting screen display to end state" , e);
       		new DisplayUnexpectedError(context);
       		startTime = 0;
    	}
    }
    
	private final class OperationProgressEventImplementation implements OperationProgressEvent
	{
		private int totalItems;
		
		
		/**
		 * The total is fixed when the handler is created, so progress for this operation is always
		 * relative to that index size.
		 */
		OperationProgressEventImplementation (Index index)
		{
			this.totalItems = index.getTotalItems();
		}
		
		public void handle (OperationProgressEventArgs eventArgs)
		{
			switch (eventArgs.getType())
			{
			case Category:
				// Display new category progress
				CategoryStringFactory stringFactory = 
					new CategoryStringFactory(context);
				
				TextView txtUpdate = (TextView)findViewById(R.id.txtOperationProgressTitle);

				// While a cancel is pending, new categories keep showing the stopping text instead
				// of the category name.
				if (operationContext.isCancelling())
				{
					if (getIntent().getIntExtra("Type", 1) == 1)
					{
						txtUpdate.setText(getString(R.string.operation_backup_stopping));
					}
					else
					{
						txtUpdate.setText(getString(R.string.operation_restore_stopping));
					}
				}
				else
				{
					// Show the category now being processed
		            if (getIntent().getIntExtra("Type", 1) == 1)
		            {
		            	txtUpdate.setText(getString(R.string.backup_progress_prefix) + " " +
		            		stringFactory.getLocalCategoryString(eventArgs.getCategory()) + "...");
					
						logger.log(Level.INFO, txtUpdate.getText().toString());
		            }
		            else
		            {
		            	txtUpdate.setText(getString(R.string.restore_progress_prefix) + " " +
		            		stringFactory.getLocalCategoryString(eventArgs.getCategory()) + "...");
					
						// Don't log the same restore category repeatedly
						if (!txtUpdate.getText().equals(lastRestoreMessage))
						{
							logger.log(Level.INFO, txtUpdate.getText().toString());
							lastRestoreMessage = txtUpdate.getText().toString();
						}
		            }
				}
				
				break;
			case Progress:
				// Increment the progress bar values
				long currentItem = eventArgs.getCurrentItem();
			
				ProgressBar prgOperation = (ProgressBar)findViewById(R.id.prgOperationProgress);
				
				if (totalItems > 0)
				{
					// Progress is a whole percentage of the item total captured when this handler
					// was built. For example, item 37 of 200 gives 3700 / 200 = 18. The check
					// above leaves the bar at 0 when the index reports no items, which avoids a
					// division by zero.
					prgOperation.setProgress((int)(currentItem * 100) / totalItems);
				}
				else
					prgOperation.setProgress(0);
				
				break;
			default:
				break;
			}
		}
	}

	private final class OperationCompleteEventImplementation implements
			OperationCompleteEvent
	{
		/**
		 * The clock stops first, so it is not left running if the result handling below fails.
		 */
		public void handle(OperationResult result)
		{
			// Stop the timer updates
            updateHandler.removeCallbacks(updateTask);
            
            try
            {
            	// Record the result of the operation
            	if (getIntent().getIntExtra("Type", 1) == 1)
			    {
            		if (result.isSuccessfull())
				    {
						// The audit records the size of the finished backup file, read before the
						// file's modified date is refreshed.
						long fileSize = myFiles.getRawFileSize(getApplicationContext(),
		            		myFiles.getOperationFilePath(getApplicationContext(), 1));
						
						// Update the file's modified date
						myFiles.refreshModifiedDate(
						    	myFiles.getOperationFilePath(getApplicationContext(), 1));

						operationAuditManager.backupSuccess(fileSize);
				    }
				    else
				    {
				    	operationAuditManager.backupFailed();
				    	
				    	// Delete backup file if backup failed
				    	myFiles.deleteBackupFile(myFiles.getOperationFilePath(getApplicationContext(), 1));
				    }
            	}
            	else
            	{
            		if (result.isSuccessfull())
				    {
            			operationAuditManager.restoreSuccess();
				    }
				    else
				    {
				    	operationAuditManager.restoreFailed();
				    }
            	}
            }
            catch (Exception e)
            {
				logger.log(Level.SEVERE, "Error closing log file" , e);
				new DisplayUnexpectedError(context);
            }
            
    	    // Use an intent to notify user that operation is done
		    Bundle bundOp = new Bundle();
		    // Pass the operation type through so the result screen knows whether it is reporting a
		    // backup or a restore.
		    bundOp.putInt("Type", getIntent().getIntExtra("Type", 1));
		    bundOp.putBoolean("Result", result.isSuccessfull());
		    bundOp.putBoolean("DeviceFull", false);
		    
		    if (result.isSuccessfull() == false)
		    {
		    	if (result.getException() != null && result.getException() instanceof IOException)
		    	{
					// Check the error message for a no space left error
					if (result.getException().toString().indexOf("No space left on device") >= 0)
					{
						bundOp.putBoolean("DeviceFull", true);
					}
		    	}
		    }

            // Send intent (which will display result)
            getApplicationContext().startActivity(new Intent(getApplicationContext(), OperationComplete.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundOp));
		}
	}
    
    Runnable updateTask = new Runnable()
    {
       public void run()
       {
          // Elapsed time is measured against uptimeMillis, the same clock stored in startTime. For
          // example, 125400 ms gives 125 s, which is 2 minutes and 5 seconds, shown as "02:05".
          // There is no hour field, so 3725 s shows as "62:05".
          long millis = SystemClock.uptimeMillis() - startTime;
          int seconds = (int)(millis / 1000);
          int minutes = seconds / 60;
          seconds = seconds % 60;
          
      	 try
           {
      		/* use the Numberformat class to format a value */
      		NumberFormat nbrFormat = new DecimalFormat("00");
      		// The "00" pattern pads to at least two digits. Values of 100 or more print in full.
      		String sSeconds = nbrFormat.format(seconds);
      		String sMinutes = nbrFormat.format(minutes);
      		
      		updateUI(
      			sMinutes + ":" + sSeconds);
                  
            // startTime + millis is the current uptime, so the next tick is one second from now on
            // the same uptime clock. Each run reschedules itself, and removeCallbacks on this
            // handler is the only way to end the chain.
            updateHandler.postAtTime(this, startTime + millis + 1000);
           }
           catch (Exception e)
           {
           	logger.log(Level.SEVERE, "Error updating operation time" , e);
   			new DisplayUnexpectedError(context);
           }
       }
    };

    private void updateUI(String sTime) throws Exception
    {
    	TextView txtTime = (TextView)findViewById(R.id.txtOperationProgressTime);
		txtTime.setText(sTime);
    }
    
    @Override
    protected void onPause()
    {
		super.onPause();    
		
		try
    	{	
		    SharedPreferences prefs = getSharedPreferences("belvirix.backup", MODE_PRIVATE);
		    SharedPreferences.Editor edit = prefs.edit();
		
		    // Save the timer period
		    edit.putLong("operation_time", startTime);
		    // startTime is persisted so refreshScreen can resume the elapsed clock from the same
		    // base. uptimeMillis counts from boot, so the stored value is only meaningful until
		    // the device restarts.
		    edit.commit();
		    
		    if (operationContext.inProgress())
		    {
		    	// Detach the handlers so progress and completion events stop reaching this screen
		    	// while it is paused.
		    	operationContext.unregisterOnProgress();
	    		operationContext.unregisterOperationComplete();
		    }
    	}
    	catch (Exception e)
    	{
			logger.log(Level.SEVERE, "Error saving activity state" , e);
			new DisplayUnexpectedError(context);
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       switch(requestCode)
       {
          case LOADER_REPLY:
             try
             {
                // Get the operation context once the loader returns
        	    operationContext = GuiceContainer.getInjector().getInstance(IOperationContext.class);
        	    
        	    // Get the audit manager too if it could not be fetched on creation
        	    if (operationAuditManager == null)
        	    {
        	    	operationAuditManager = 
        	    		GuiceContainer.getInjector().getInstance(IOperationAuditManager.class);
        	    	operationAuditManager.beginSession();
        	    }
        	    
        	    // Reload the screen
        	    refreshScreen();
             }
             catch (IllegalStateException e)
             {
             	// The context is left null so the next onResume tries to fetch it again.
             	logger.log(Level.WARNING, "Failed to get progress on loading" , e);
             	operationContext = null;
            	return;
             }
          break;
       }
    }

    
    private void refreshScreen()
    {
    	try
        {
    		if (operationContext.inProgress())
    		{
    			// Restore timer
    		       SharedPreferences prefs = getSharedPreferences("belvirix.backup", MODE_PRIVATE);
    			
    			      // Restore last period
    			      startTime = prefs.getLong("operation_time", 0);
    			
    			      // Re-attach the handlers detached in onPause
    			      operationContext.registerOnProgress(
    			      	new OperationProgressEventImplementation (
    			      		operationContext.getCurrentIndex()));
    			      operationContext.registerOperationComplete(
    			      	new OperationCompleteEventImplementation());
    			
    			      setProgressStart();
    		}
    		else
    			setProgressEnd();
    		
        	// Only Type 2 gets the restore title. A missing or other value gets the backup title,
        	// matching the default of 1 used elsewhere.
        	if (getIntent().getIntExtra("Type", 1) == 2)
        	{
		        // The title is set on the hosting parent activity rather than on this one.
		        getParent().setTitle(R.string.restore_restore_instructions);
        	}
        	else
        	{
		        getParent().setTitle(R.string.backup_backup_instructions);
        	}
        }
       	catch (NullPointerException e)
    	{
       		logger.log(Level.SEVERE, "Error restoring activity state" , e);
       		new DisplayUnexpectedError(context);
    	}
    	catch (Exception e)
    	{
       		logger.log(Level.SEVERE, "Error restoring activity state" , e);
       		new DisplayUnexpectedError(context);
    	}
    }

    public void onStop()
    {
    	super.onStop();
    	
        // End the audit session when the view is no longer required
		if (operationAuditManager != null)
			operationAuditManager.endSession();
    }
    
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
       super.onResume();
       
       // If the dependency container is not ready, the loader runs first. onActivityResult then
       // fetches the operation context and refreshes the screen.
       if(!GuiceContainer.isLoaded())
       {
          startActivityForResult(new Intent(getApplicationContext(), SpriteBackupLoader.class), LOADER_REPLY);
       }
       else
       {
	        // Get the operation context if not yet available
       	    if (operationContext == null)
	    	    operationContext = 
		       		GuiceContainer.getInjector().getInstance(IOperationContext.class);
       	    
       	    refreshScreen();
       }
    }
}
