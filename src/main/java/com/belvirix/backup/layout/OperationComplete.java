/*
 * Result screen shown after a backup or restore finishes. It reads the "Type", "Result" and
 * "DeviceFull" extras to choose the heading colour, title and details text; type 1 is treated as a
 * backup and any other value as a restore. "View Logs" fetches the most recent log for the same
 * type and opens logDetails with its fields, or shows a toast when none exists. "Start Again"
 * returns to the start screen. Exceptions during setup are only logged, with no error screen.
 */
package com.belvirix.backup.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.backup.R;
import com.belvirix.backup.SpriteBackup;
import com.belvirix.backup.logs.LogHelper;
import com.belvirix.backup.logs.log_entry;
import com.belvirix.diagnostics.DisplayUnexpectedError;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OperationComplete extends Activity{
	
	private Context context;
    private menu myMenu = new menu();
    /**
     * Read from the extras in onCreate and used again by the View Logs handler to fetch a log of
     * the same type.
     */
    private int OperationType = 0;
    /**
     * Kept as a field so onDestroy can close the helper when the click handler threw before its
     * own close call.
     */
    private LogHelper logHelper = null;
    // Create a Logger object
    private static Logger logger = Logger.getLogger(OperationComplete.class.getName());
    
	@Override
    public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.operation_complete);	
			context = this;
	        // Get the save details sent over
	        Bundle resultData = getIntent().getExtras();  
	        // Retrieve the type of operation being undertaken
	        OperationType = resultData.getInt("Type");
	        TextView lblTitle = (TextView)findViewById(R.id.txtCompleteTitle);
	        TextView lblDetails = (TextView)findViewById(R.id.txtCompleteDetails);
	        Button btnViewLogs = (Button)findViewById(R.id.btnCompleteViewLog);
	        Button btnStartAgain = (Button)findViewById(R.id.btnCompleteStartAgain);
	        View tblRow = findViewById(R.id.complete_heading_color);
	        // A successful backup gets the normal selector and title; a failure gets the warning
	        // selector and warning title.
	        if(resultData.getInt("Type") == 1){
		        if (resultData.getBoolean("Result") == true){
		        	Drawable layoutColor = getResources().getDrawable(R.drawable.listselector); 
		        	tblRow.setBackgroundDrawable(layoutColor);
		            lblTitle.setText(R.string.backup_complete_title);
		            lblDetails.setText(R.string.backup_complete_details);
		        } else {
		        	Drawable layoutColor = getResources().getDrawable(R.drawable.listselector_warn); 
		        	tblRow.setBackgroundDrawable(layoutColor);  	
		            lblTitle.setText(R.string.backup_complete_title_warn);
		            // When the device is full, the details read as the space warning followed by
		            // one space and the normal backup details.
		            if (resultData.getBoolean("DeviceFull")){
		        	lblDetails.setText(getResources().getString(R.string.backup_complete_space_warn) + " " +getResources().getString(R.string.backup_complete_details));
		            }
		        }
	        }
	        else{
	        	// If operation was a Success
		        if (resultData.getBoolean("Result") == true){
		        	Drawable layoutColor = getResources().getDrawable(R.drawable.listselector); 
		        	tblRow.setBackgroundDrawable(layoutColor);
		            lblTitle.setText(R.string.restore_complete_title);
		        }
		        // Else if the operation was a faliure
		        else{
		        	Drawable layoutColor = getResources().getDrawable(R.drawable.listselector_warn); 
		        	tblRow.setBackgroundDrawable(layoutColor);
		            lblTitle.setText(R.string.restore_complete_title_warn);
		        }
		        lblDetails.setText(R.string.restore_complete_details);
	        }
	        // When the 'View Logs' button is pushed
	        btnViewLogs.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	                // Creates a Bundle object for passing information to a new Intent
	                try
	                {	            		                
	                	Bundle details=new Bundle();
	                	logHelper = new LogHelper(getApplicationContext());
		                // Fetches the latest log for this operation type, for example the latest
		                // restore log after a type 2 run; the helper is closed as soon as the
		                // entry is read.
		                log_entry thisLog = logHelper.getMostRecentLog(OperationType);
		                logHelper.close();
		                // If the log is empty
		                if ( thisLog == null){
		                	String text = getString(R.string.operation_complete_log_problem);
		                	int duration = Toast.LENGTH_LONG;
		                	// Create a toast really quick
		                	Toast toast = Toast.makeText(getApplicationContext(), text, duration);;	                	
		                	toast.show();	                	
		                }
		                else{
				            // Copies each log field into a bundle passed as extras to logDetails.
				            details.putInt("operation_id",thisLog.getLogId());
				            details.putBoolean("Success",thisLog.getLogSuccess());
				            details.putInt("Type", thisLog.getLogType());		
				            details.putString("Title", thisLog.getLogTitle());
				            details.putString("Size", thisLog.getLogSize());
				            details.putString("Date", thisLog.getLogDate());
				            // Start the Activity to go to the logs
				        	startActivity(new Intent(getApplicationContext(),logDetails.class).putExtras(details));
		                }
	                } catch (ParseException e) {
	        			// All three catches log the same message and show the standard error
	        			// screen.
	        			logger.log(Level.SEVERE, "Could not retrieve most recent log", e);
	        			new DisplayUnexpectedError(context);
	                }
	                catch (RuntimeException e) {
	        			logger.log(Level.SEVERE, "Could not retrieve most recent log", e);
	        			new DisplayUnexpectedError(context);	                	
	                }
	                catch (Exception e) {
	        			logger.log(Level.SEVERE, "Could not retrieve most recent log", e);
	        			new DisplayUnexpectedError(context);	                	
	                }
	            }
	        });
	        
	        // When the 'Start Again' button is pushed
	        btnStartAgain.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	            	// Opens the start page
		        	startActivity(new Intent(getApplicationContext(),SpriteBackup.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	            }
	        });
		} catch (Exception ex) {
			// Log the error if the exception is caught during screen generation
			logger.log(Level.SEVERE, "Error generation screen", ex);
		}
        
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the helper only if a View Logs click has created one.
		if (null != logHelper) {
			logHelper.close();
		}
	}    
    /**
     * Creates the menu for the current class 
     */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {    
    	boolean result = false;
    	try {
    		// If setup throws, result stays false and no menu is shown.
    		result = myMenu.setUpMenu(this.getResources(),menu);
    	} catch (Exception error) {
    		// Log the exception and display the standard error message if thrown
    		logger.log(Level.SEVERE, "Error during menu creation", error);
        	new DisplayUnexpectedError(context);
    	}
    	return result;
    }
    
    /**
     * Identifies which menu item has been selected and displays the correct class
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
    	try {
    		result = myMenu.menuItemSelected(this, item);
    	} catch (Exception error) {
    		// Log the exception and display the standard error if the exception is caught 
    		logger.log(Level.SEVERE, "Error during menu selection", error);
        	new DisplayUnexpectedError(context);
    	}
    	return result;
    }    
	
}
