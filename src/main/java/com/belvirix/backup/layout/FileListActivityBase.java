/*
 * Lists the backup image files at the operation context's current location and lets the user
 * delete one, or open one and go on to a data selection screen. getFileList loads the entries on a
 * background OperationAsyncTask while a progress dialog shows, and processFileList then sorts them
 * newest first and binds them to the ListView through FileListAdapter. The chosen entry is held in
 * selectedFile and also saved to shared preferences named after the package; dialogs and handlers
 * reload it from there when the field is null. Dialogs are built by id in onCreateDialog. A static
 * cancelling flag, set by Back and cleared on resume or when moving on, decides whether onPause
 * cancels the current setting.
 */
package com.belvirix.backup.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.engine.ActionOperation;
import com.belvirix.backup.engine.OperationAsyncTask;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.ImageFileInfoFilter;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.locations.LocationResourceHelper;
import com.belvirix.backup.settings.EncryptionManager;
import com.belvirix.backup.ui.ScreenManager;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;
import com.belvirix.util.Action;
import com.belvirix.util.DataSerialiser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileListActivityBase extends SpriteActivity
{
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; the ten values are
	 * distinct, and an id with no case there is logged and yields a null dialog.
	 */
	protected static final int DIALOG_REPLACE_BACKUP          = 2;
	protected static final int DIALOG_ENTER_BACKUP_NAME       = 1;
	protected static final int DIALOG_DELETE_BACKUP           = 4;
	protected static final int DIALOG_REPLACE_DELETE_BACKUP   = 3;
    protected static final int DIALOG_REQUEST_PASSWORD        = 6;
    protected static final int DIALOG_INCORRECT_PASSWORD      = 7;
    protected static final int DIALOG_CHECKING_PASSWORD       = 8;
    protected static final int DIALOG_FINDING_FILES           = 9;
    protected static final int DIALOG_DELETE_ERROR            = 10;
    protected static final int DIALOG_DELETING_FILE           = 5;
    protected static final int DIALOG_CORRUPT_FILE_ERROR      = 11;

    /**
     * Key used both for the serialised selection in shared preferences and for the display name
     * put in the delete dialog's argument bundle.
     */
    private static final String SELECTED_FILE = "selected_file";

    private static Logger logger = Logger.getLogger(FileListActivityBase.class.getName());

	/**
	 * Rebuilt by processFileList and onConfigurationChanged over fileListItems; getFileList binds
	 * whatever value it holds at that moment, which can still be null on the first load.
	 */
	protected FileListAdapter fileAdapter;
	protected ListView fileList;

	/**
	 * Starts empty in onCreate, is replaced wholesale by the background task in getFileList, and
	 * shrinks when a delete succeeds.
	 */
	protected List<ImageFileInfo> fileListItems = null;
	/**
	 * May be null after the activity is recreated; every reader here then calls getSelectedFile to
	 * restore it from preferences before use.
	 */
	protected ImageFileInfo selectedFile;

	protected OperationCompleteEvent fileListComplete;
	
	/**
	 * Guards the Back-key check and the setting of cancelling in onKeyDown.
	 */
	protected Object stateChangeLock = new Object();

    /**
     * Static, so one value is shared by every instance of this class and its subclasses; onPause
     * cancels the current setting only while it is true.
     */
    protected static boolean cancelling = false;
	
	@Inject
	protected IOperationLocationManager locationManager;
	
	@Inject
	protected LocationResourceHelper locationHelper;

	@Inject
	protected IOperationContext operationContext;

    /**
     * Captured on the UI thread in getFileList so the background action reads a fixed location
     * rather than asking the context again.
     */
    private IOperationLocation currentLocation;
	
	/**
	 * Builds the list screen and picks title strings by operation type and screen size; the list
	 * itself is filled later through getFileList.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // When guiceNotLoaded is true none of the setup runs, so fileList and fileListItems stay
        // null.
        if (!guiceNotLoaded) {
            logState(getClass(), "onCreate()", operationContext, cancelling);

            setContentView(R.layout.file_list);

            ScreenManager screenManager = new ScreenManager();

            TextView title = (TextView) findViewById(R.id.file_list_title);

            // Restore uses the restore strings and any other operation type uses the backup
            // strings; small screens set only the title, while normal and large screens also set
            // the subtitle view.
            if (operationContext.getCurrentOperationType() == OperationType.Restore) {
                switch (screenManager.getScreenSize(this)) {
                    case ScreenManager.LDPI_SCREEN:
                    {
                        logger.finest("SMALL_SCREEN Detected");
                        title.setText(R.string.restore_file_selection_title);
                        break;
                    }
                    case ScreenManager.MDPI_SCREEN:
                    {
                        logger.finest("NORMAL_SCREEN Detected");
                        TextView subtitle = (TextView) findViewById(R.id.file_list_subtitle);
                        title.setText(R.string.restore_file_selection_title);
                        subtitle.setText(R.string.restore_file_selection_subtitle);
                    }
                    // normal screens fall through to the large screen setup
                    case ScreenManager.HDPI_SCREEN:
                    {
                        logger.finest("LARGE_SCREEN Detected");
                        TextView subtitle = (TextView) findViewById(R.id.file_list_subtitle);
                        title.setText(R.string.restore_file_selection_title);
                        subtitle.setText(R.string.restore_file_selection_subtitle);
                        break;
                    }
                }

            } else {
                // A screen size with no matching case leaves both text views as the layout defines
                // them.
                switch (screenManager.getScreenSize(this)) {
                    case ScreenManager.LDPI_SCREEN:
                    {
                        logger.finest("SMALL_SCREEN Detected");
                        title.setText(R.string.backup_file_selection_title);

                        break;
                    }
                    case ScreenManager.MDPI_SCREEN:
                    {
                        logger.finest("NORMAL_SCREEN Detected");
                        TextView subtitle = (TextView) findViewById(R.id.file_list_subtitle);
                        title.setText(R.string.backup_file_selection_title);
                        subtitle.setText(R.string.backup_file_selection_subtitle);

                        break;
                    }
                    case ScreenManager.HDPI_SCREEN:
                    {
                        logger.finest("LARGE_SCREEN Detected");
                        TextView subtitle = (TextView) findViewById(R.id.file_list_subtitle);
                        title.setText(R.string.backup_file_selection_title);
                        subtitle.setText(R.string.backup_file_selection_subtitle);

                        break;
                    }
                }
            }
            fileList = (ListView) findViewById(R.id.file_list_list);

            // An empty list, so code run before the first load sees no entries instead of null.
            fileListItems = new ArrayList<ImageFileInfo>();
        }
	}

	/**
	 * Shows the finding-files dialog and starts the background load; the event given here runs
	 * after the task finishes. processFileList works on the list this task assigns, so it must run
	 * only after the task has completed, for example from that event.
	 */
	protected void getFileList(OperationCompleteEvent event) throws OperationLocationException
    {
		fileList.setAdapter(fileAdapter);

        currentLocation = operationContext.getCurrentLocation();
		
		showDialog(DIALOG_FINDING_FILES);

		OperationAsyncTask operationAsyncTaskInProgress = new OperationAsyncTask();
		operationAsyncTaskInProgress.setOnPostExecute(event);
        operationAsyncTaskInProgress.execute(new ActionOperation(new Action(){
            public void execute() throws Exception {
                // Runs off the UI thread and replaces the list reference rather than filling the
                // old one, so the adapter bound earlier still points at the previous list until
                // processFileList rebinds.
                fileListItems = currentLocation.getEntries(ImageFileInfoFilter.All);
            }

        }, this));
	}

	/**
	 * Sorts the loaded entries and creates and binds a fresh adapter over them.
	 */
	protected void processFileList()
	{
        Collections.sort(this.fileListItems, new Comparator<ImageFileInfo>() {
            public int compare(ImageFileInfo entry1, ImageFileInfo entry2) {
                // Orders by modified date, newest first: dates 200 and 100 compare as -1, so the
                // entry dated 200 comes before the one dated 100; equal dates give 0 and keep
                // their relative order.
                return entry1.getModifiedDate() < entry2.getModifiedDate() ? 1 : (entry1.getModifiedDate() > entry2.getModifiedDate() ? -1 : 0);
            }
        });

        fileAdapter = new FileListAdapter(operationContext, this, R.layout.backup_add, fileListItems);
		fileList.setAdapter(fileAdapter);
	}
	
	/**
	 * Builds each dialog the first time its id is shown; showDialog reuses the result until
	 * removeDialog discards it, which is why the handlers remove their own dialog.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DELETE_BACKUP:
            {
                AlertDialog.Builder deleteBackup = new AlertDialog.Builder(this);
                deleteBackup.setTitle(getString(R.string.backup_file_selection_dialog_delete_backup_title));

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_text_only, null);

                deleteBackup.setView(view);

                deleteBackup.setPositiveButton(getString(R.string.backup_file_selection_dialog_delete_backup_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Removing rather than dismissing makes the next delete build a fresh
                            // dialog, which onPrepareDialog then fills with the current file name.
                            removeDialog(DIALOG_DELETE_BACKUP);

                            logger.info("Delete existing file");
                        }
                        catch (Exception ex)
                        {
                            logger.log(Level.SEVERE, "onClick() exception:", ex);
                        }

                        // Kept apart from the removal above, so a logged failure there does not
                        // stop the delete; a location error from starting the delete is rethrown
                        // unchecked.
                        try
                        {
                            deleteSelectedFile();
                        }
                        catch (OperationLocationException olex)
                        {
                            throw new IllegalStateException("Unhandled Exception", olex);
                        }
                    }
                });

                deleteBackup.setNegativeButton(getString(R.string.backup_file_selection_dialog_delete_backup_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            removeDialog(DIALOG_DELETE_BACKUP);
                        }
                        catch (Exception ex)
                        {
                            logger.log(Level.SEVERE, "onClick() exception:", ex);
                        }
                    }
                });

                return deleteBackup.create();
            }
            case DIALOG_DELETING_FILE:
            {
                // Not cancelable, so it stays up until FileDeleteComplete removes it when the
                // background delete finishes.
                ProgressDialog deletingDialog = new ProgressDialog(this);
                deletingDialog.setIndeterminate(true);
                deletingDialog.setCancelable(false);
                deletingDialog.setMessage(getString(R.string.delete_dialog_progress));

                return deletingDialog;
            }
            case DIALOG_REQUEST_PASSWORD:
            {
                AlertDialog.Builder enterPassword = new AlertDialog.Builder(this);
                enterPassword.setTitle(getString(R.string.restore_file_selection_password_title));

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_enter_password, null);
                // Final so the OK handler can read the typed password after the dialog closes.
                final EditText passwordText = (EditText) view.findViewById(R.id.dialog_enter_password_password);

                enterPassword.setView(view);
                // Not cancelable, so the user must choose OK or Cancel, and either one settles the
                // operation context.
                enterPassword.setCancelable(false);

                enterPassword.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // If the EncryptionManager cannot be built, em stays null, the salt lookup
                        // below throws, and the generic handler shows the unexpected-error dialog.
                        EncryptionManager em = null;

                        try
                        {
                            removeDialog(DIALOG_REQUEST_PASSWORD);

                            em = new EncryptionManager(FileListActivityBase.this);
                        }
                        catch (Exception ex)
                        {
                            logger.log(Level.SEVERE, "onClick() exception:", ex);
                        }

                        try
                        {
                            // An empty password is never checked against the file; it cancels the
                            // current setting and reports an incorrect password straight away.
                            if (passwordText.getText().toString().equals(""))
                            {
                                operationContext.cancelCurrentSetting();

                                showDialog(DIALOG_INCORRECT_PASSWORD);
                            }
                            else
                            {
                                // The selection may have been lost on recreation, so it is
                                // reloaded from preferences before the check needs it.
                                if (selectedFile == null)
                                    getSelectedFile();

                                // Checks the typed text against the selected file using the salt
                                // from the EncryptionManager; a match stores the password in the
                                // context and moves on to data selection.
                                boolean passwordValid = operationContext.getCurrentLocation().checkPassword(selectedFile, em.getSalt(), passwordText.getText().toString());

                                if (passwordValid)
                                {
                                    operationContext.setPassword(passwordText.getText().toString());
                                    
                                    showDataSelection();
                                }
                                else
                                {
                                    operationContext.cancelCurrentSetting();

                                    showDialog(DIALOG_INCORRECT_PASSWORD);
                                }
                            }
                        }
                        catch (OperationLocationException ex)
                        {
                            logger.log(Level.SEVERE, "Error requesting password", ex);
                        	
                        	// A location error whose cause names the image file format exception
                        	// is shown as a corrupt file; any other cause gets the general
                        	// unexpected-error dialog.
                        	if (ex.getCause().toString().indexOf("com.belvirix.backup.imagefile.ImageFileFormatException") >= 0)
                        	{
                        		DisplayUnexpectedError.showErrorDialogWithMesage(FileListActivityBase.this, false, R.string.error_corrupt_file);
                        	} else {
                        		DisplayUnexpectedError.show(FileListActivityBase.this, false);
                        	}
                        }
                        catch (Exception ex)
                        {
                            logger.log(Level.SEVERE, "Error requesting password", ex);

                            DisplayUnexpectedError.show(FileListActivityBase.this, false);
                        }
                    }
                });

                enterPassword.setNegativeButton(getString(R.string.backup_file_selection_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            operationContext.cancelCurrentSetting();

                            removeDialog(DIALOG_REQUEST_PASSWORD);
                        }
                        catch (Exception ex)
                        {
                            logger.log(Level.SEVERE, "onClick() exception:", ex);
                        }
                    }
                });

                return enterPassword.create();
            }

            case DIALOG_INCORRECT_PASSWORD:
            {
                AlertDialog.Builder incorrectPassword = new AlertDialog.Builder(this);
                incorrectPassword.setTitle(R.string.restore_file_selection_password_incorrect_title);
                incorrectPassword.setMessage(R.string.restore_file_selection_password_incorrect_message)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try
                                {
                                   removeDialog(DIALOG_INCORRECT_PASSWORD);
                                }
                                catch (Exception ex)
                                {
                                    logger.log(Level.SEVERE, "onClick() exception:", ex);
                                }
                            }
                        });

                return incorrectPassword.create();
            }

            case DIALOG_CHECKING_PASSWORD:
            {
                // ProgressDialog.show both builds and displays the dialog with an empty title and
                // an indeterminate spinner.
                return ProgressDialog.show(this, "", getString(R.string.restore_file_selection_password_checking_password), true);
            }

            case DIALOG_FINDING_FILES:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.file_list_finding_files));

                return progressDialog;
            }
            case DIALOG_DELETE_ERROR:
            {
                try
                {
                    // The message needs the file's display name, so a null selection is first
                    // restored from preferences.
                    if (selectedFile == null)
                        getSelectedFile();

                    AlertDialog.Builder deleteError = new AlertDialog.Builder(this);
                    deleteError.setMessage(getString(R.string.delete_dialog_error_message).replace("%filename%", selectedFile.getDisplayName()))
                            .setTitle(R.string.delete_dialog_error_title)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    return deleteError.create();
                }
                catch (Exception ex)
                {
                    logger.log(Level.SEVERE, "Error showing delete dialog", ex);
                }
                // On failure the break leads to the log below and null is returned for this id.
                break;
            }
            case DIALOG_CORRUPT_FILE_ERROR:
            {
                AlertDialog.Builder corruptError = new AlertDialog.Builder(this);
                corruptError.setMessage(getString(R.string.error_corrupt_file))
                            .setTitle(R.string.error_unexpected_title)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Removed rather than dismissed, so a later corrupt-file
                                    // report builds a new dialog.
                                    removeDialog(DIALOG_CORRUPT_FILE_ERROR);
                                }
                            });

                return corruptError.create();
            }
        }

        logger.log(Level.SEVERE, "Unknown dialog called with an id of " + id);

        return null;
    }
	
    /**
     * Runs before every showing of a built dialog; for the delete confirmation it puts the
     * selected file's name into the message, since the built dialog is reused.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
            case DIALOG_DELETE_BACKUP:
            {
                String message = getString(R.string.backup_file_selection_dialog_delete_backup_message);
                TextView deleteMessage = (TextView) dialog.findViewById(R.id.dialogReplaceMessage);

                try
                {
                    // If the selection cannot be restored, the error is logged and the message
                    // keeps its unreplaced text.
                    if (selectedFile == null)
                        getSelectedFile();

                    deleteMessage.setText(message.replace("%filename", selectedFile.getDisplayName()));
                }
                catch (Exception ex)
                {
                    logger.log(Level.SEVERE, "Unable to determine selected file", ex);
                }
                break;
            }
        }
    }

    /**
     * Files protected by a password go through the password dialog first; the rest go straight to
     * data selection.
     */
    protected void showDataForExistingFile()
    {
        if (this.isFileEncrypted(selectedFile))
        {
            showDialog(DIALOG_REQUEST_PASSWORD);
        } else {
            showDataSelection();
        }
    }

    private boolean isFileEncrypted(ImageFileInfo file)
    {
        return file.isEncryptedWithPassword();
    }

    /**
     * Starts the data selection screen for the current operation, passing on this activity's
     * intent action.
     */
    protected void showDataSelection()
    {
        // Cleared so the onPause caused by leaving for the next screen does not cancel the current
        // setting.
        cancelling = false;

        ScreenManager screenManager = new ScreenManager();

        // Small screens get the small layout activity; every other size gets the standard one.
        if (screenManager.getScreenSize(this) == ScreenManager.LDPI_SCREEN)
        {
            Intent dataSelectActivity = new Intent(getApplicationContext(), DataSelectionActivitySmall.class);
            dataSelectActivity.setAction(getIntent().getAction());
            startActivity(dataSelectActivity);
        } else {
            Intent dataSelectActivity = new Intent(getApplicationContext(), DataSelectionActivity.class);
            dataSelectActivity.setAction(getIntent().getAction());
            startActivity(dataSelectActivity);
        }
    }

    /**
     * Shows the deleting progress dialog and removes the selected entry from the current location
     * on a background task; FileDeleteComplete handles the result on completion.
     */
    private void deleteSelectedFile() throws OperationLocationException
    {
        showDialog(DIALOG_DELETING_FILE);

        OperationAsyncTask operationAsyncTaskInProgress = new OperationAsyncTask();
        operationAsyncTaskInProgress.setOnPostExecute(new FileDeleteComplete());
        operationAsyncTaskInProgress.execute(new ActionOperation(new Action(){
            public void execute() throws Exception {
                // selectedFile is read when the task runs, not when it is queued, so the selection
                // must not change while the delete is in progress.
                operationContext.getCurrentLocation()
                        .removeEntry(selectedFile);
            }

        }, this));
    }

    /**
     * Persists the selection under SELECTED_FILE in preferences named after the package, so it
     * survives recreation of the activity.
     */
    protected void saveSelectedFile()
    {
        DataSerialiser<ImageFileInfo> dataSerialiser = new DataSerialiser<ImageFileInfo>();
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        try
        {
            // If serialising fails, the key is left unchanged, the failure is logged, and the
            // commit below still runs.
            editor.putString(SELECTED_FILE, dataSerialiser.serialise(selectedFile));
        }
        catch (IOException ex)
        {
            if (selectedFile == null)
            {
                logger.log(Level.SEVERE, "Error saving selectedFile is null", ex);
            }
            else
            {
                try
                {
                    // The display-name lookup has its own guard so a failure there still leaves a
                    // log entry.
                    logger.log(Level.SEVERE, "Error saving selectedFile is " + selectedFile.getDisplayName(), ex);
                }
                catch (Exception e)
                {
                    logger.log(Level.SEVERE, "Error saving selectedFile", e);
                }
            }
        }

        // commit writes synchronously, so the saved selection is readable at once by
        // getSelectedFile.
        editor.commit();
    }

    /**
     * Restores selectedFile from the string saveSelectedFile stored; deserialising can fail with
     * an IOException or ClassNotFoundException.
     */
    protected void getSelectedFile() throws NullPointerException, IOException, ClassNotFoundException
    {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        String selectedFileStr = prefs.getString(SELECTED_FILE, null);

        // A missing key is reported as a NullPointerException with a message, which the callers
        // catch or declare.
        if (selectedFileStr == null)
            throw new NullPointerException("Unable to retrieve shared value");

        DataSerialiser<ImageFileInfo> dataSerialiser = new DataSerialiser<ImageFileInfo>();
        selectedFile = dataSerialiser.deserialise(selectedFileStr);
    }

    /**
     * Completion handler for deleteSelectedFile, run after the background removal; it updates the
     * list and reports failure in a dialog.
     */
    private final class FileDeleteComplete implements OperationCompleteEvent
    {
        public void handle(OperationResult args)
        {
            // The progress dialog is discarded first, whatever the result.
            removeDialog(DIALOG_DELETING_FILE);

            boolean showError = false;

            if (args.isSuccessfull())
            {
                // A successful delete whose entry cannot be found in the in-memory list is still
                // reported as an error.
                if (!FileListActivityBase.this.fileListItems.remove(selectedFile))
                    showError = true;

                // Refreshes the adapter with the shortened list so the deleted row disappears.
                fileAdapter.updateData((ArrayList<ImageFileInfo>) FileListActivityBase.this.fileListItems);
            } else {
                showError = true;
            }

            // The error dialog is built and shown directly here, outside the dialog-id mechanism,
            // so it is not kept for reuse.
            if (showError)
            {
                AlertDialog.Builder deleteError = new AlertDialog.Builder(FileListActivityBase.this);
                deleteError.setMessage(getString(R.string.delete_dialog_error_message).replace("%filename%", selectedFile.getDisplayName()))
                        .setTitle(R.string.delete_dialog_error_title)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                deleteError.create().show();
            }
        }
    }

    /**
     * Back is swallowed once the operation context is initialised; otherwise it marks the screen
     * as cancelling and then lets the default handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        logState(getClass(), "onKeyDown()", operationContext, cancelling);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            synchronized (stateChangeLock) {

                // Returning true here consumes the key, so the activity is not closed after a file
                // has been chosen.
                if (operationContext != null && operationContext.isInitialised()) {
                    logger.warning("File already choosen, ignoring back");

                    return result;
                }

                logger.info("Cancelling FileListActivityBase");

                // Set before the default Back handling closes the activity, so the onPause that
                // follows cancels the current setting.
                cancelling = true;
            }
        }

        result = super.onKeyDown(keyCode, event);

        return result;
    }

    /**
     * Rebuilds the view after a configuration change, keeping the loaded entries by binding a new
     * adapter to the existing fileListItems.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.file_list);

        fileAdapter = new FileListAdapter(operationContext, this, R.layout.backup_add, fileListItems);

        this.fileList = (ListView) findViewById(R.id.file_list_list);

        this.fileList.setAdapter(fileAdapter);
    }

    /**
     * Cancels the current setting only when the pause comes from a Back press; errors are logged
     * and not passed on.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        logState(getClass(), "onPause()", operationContext, cancelling);

        try
        {
            if (cancelling)
                operationContext.cancelCurrentSetting();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "onPause() exception:", ex);
        }
    }

    /**
     * Resets the cancel flag on return to this screen so a later pause does not cancel unless Back
     * is pressed again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        logState(getClass(), "onResume()", operationContext);

        if (!guiceNotLoaded) {
            cancelling = false;
        }
    }

    /**
     * A null selection is reloaded from preferences, so it must already have been saved with
     * saveSelectedFile; this throws if none exists. The chosen entry itself is kept, so that the
     * delete can take that entry out of the list.
     */
    protected void showDeleteConfirmation() throws ClassNotFoundException, IOException
    {
        // Needs a selection saved by saveSelectedFile; otherwise getSelectedFile throws before any
        // dialog appears.
        if (selectedFile == null)
            getSelectedFile();

        Bundle args = new Bundle();

        args.putString(SELECTED_FILE, selectedFile.getDisplayName());

        showDialog(DIALOG_DELETE_BACKUP, args);
    }

}
