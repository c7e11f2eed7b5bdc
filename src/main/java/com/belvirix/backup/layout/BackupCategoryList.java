/*
 * Shows the backup categories as a multi-choice list and records which ones the user ticks. The
 * intent's "Type" extra chooses a category helper for a manual (1) or scheduled (3) backup. The
 * same extra later sets the parent's title and decides whether the selection is saved on pause. On
 * resume, if the operation context has no index, a progress dialog is shown and the helper is
 * asked to build one; its callback dismisses the dialog and fills the list. Otherwise the list is
 * filled from the current index at once. Each click writes the row's checked state back into that
 * index.
 */
package com.belvirix.backup.layout;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvirix.backup.R;
import com.belvirix.backup.app.GuiceContainer;
import com.belvirix.backup.categories.IBackupCatgeoryHelper;
import com.belvirix.backup.categories.ManualBackupCategoryHelper;
import com.belvirix.backup.categories.ScheduledBackupCategoryHelper;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.categories.BackupCategoryHelper;
import com.belvirix.diagnostics.DisplayExpectedError;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.reporting.Analytics;
import com.belvirix.reporting.FlurryAnalytics;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for selecting data to backup
 *
 */
public class BackupCategoryList extends ListActivity {

    /**
     * Holds the categories in the same order as the list rows, so row n maps to categories[n]; it
     * is replaced on every refreshSelection.
     */
    Category[] categories;
    private IOperationContext operationContext;
    private IBackupCatgeoryHelper categoryHelper;
    private BackupCategoryHelper backupCategories;
    private Context context;    
    /**
     * Loading dialog shown while an index is built; it is dismissed by the index-complete callback
     * or in onPause.
     */
    private ProgressDialog diaIndex = null;
    private menu myMenu = new menu();
    private Analytics analytics;
    private static Logger logger = Logger.getLogger(BackupCategoryList.class.getName());
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
	    	super.onCreate(savedInstanceState);
	    	this.context = this;
	        this.analytics = new FlurryAnalytics(this);
	    	
	    	// Type 1 is a manual backup, type 3 a scheduled one
	    	switch (getIntent().getIntExtra("Type", -1)) {
	        	case 1: 
	        		this.categoryHelper = new ManualBackupCategoryHelper();
	        		break;
	        	case 3:
	        		this.categoryHelper = new ScheduledBackupCategoryHelper();
	        		break;
	        	default:
	        		logger.log(Level.SEVERE, "Error during category loader");
	        		new DisplayUnexpectedError(context);
	        		break;
	        } 
	        
	        // Shared operation context from the Guice injector; it carries the current index and
	        // the indexing flags used by the resume and click paths.
	        this.operationContext = GuiceContainer.getInjector().getInstance(IOperationContext.class);
	        this.backupCategories = new BackupCategoryHelper(this);
	        ListView listView = this.getListView();
	        listView.setItemsCanFocus(false);
	        // Multiple-choice mode makes isItemChecked report each row's own tick, which
	        // onListItemClick reads back.
	        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } catch (Exception ex) {
        	// Log the error if the exception is caught during screen generation
        	logger.log(Level.SEVERE, "Error during screen generation", ex);
        	new DisplayUnexpectedError(context);
        }
    }
    
    @Override
    public void onStart() {
    	super.onStart();
		analytics.onStart();
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    	try {
    		// The list has already toggled the row when this runs, so isItemChecked gives the new
    		// state; for example, tapping the third row updates categories[2] in the current
    		// index.
    		this.operationContext.getCurrentIndex().setCategorySelected(categories[position], listView.isItemChecked(position));
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error selecting list item", e);
    		new DisplayUnexpectedError(context);
    	}
    }
    
    private void getCategories() {
    	try {
	    	// The dialog is shown before the indexing check; when an index is already being built,
	    	// no new request is made and the dialog is closed only by onPause.
	    	this.diaIndex = ProgressDialog.show(this.context,"",this.getResources().getString(R.string.backup_loading_selections),true);
	    	
	    	if (!operationContext.isIndexing()) {
	    		categoryHelper.getCategories(operationContext, indexCompleteEvent());	    		
	    	}
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error getting categories", e);
    		new DisplayUnexpectedError(context);
    	}
    }
    
    /**
     * A new callback is made for each request; it closes the dialog if it is still showing, then
     * fills the list from the finished index. Only NullPointerException is caught here.
     */
    private IIndexComplete indexCompleteEvent() {
    	return new IIndexComplete() {
			@Override
			public void indexComplete(Index index) {
				try {
					if (null != diaIndex) {
						if (diaIndex.isShowing()) {
							diaIndex.dismiss();
						}
					}
					refreshSelection(index);
				} catch (NullPointerException ex) {
					logger.log(Level.SEVERE, "Error when index completed", ex);
					new DisplayUnexpectedError(context);
				}
			}		
		};
    }
    
    private void refreshSelection(Index index) throws NullPointerException {
		this.categories = null;
		// Rebuilds the category array from the given index so that it matches the rows about to be
		// created.
		this.categories = this.backupCategories.getAvailableCategories(index);

		// Row labels come from getCategoryNameList in the same order as categories, which keeps
		// row positions aligned with the array.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, this.backupCategories.getCategoryNameList(categories)));
        
        // Restores each row's tick from the index, so a category selected earlier is still checked
        // when the user returns to this tab.
        for (int i=0; i < categories.length; i++) {
        	getListView().setItemChecked(i, index.isCategorySelected((categories[i])));
        }    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	if (this.diaIndex != null) {
    		// Closes a dialog that may still be showing, so it does not outlive the screen leaving
    		// the foreground.
    		this.diaIndex.dismiss();
    	}
    	
        try {
	    	// Only scheduled backups (type 3) save the selection here; manual backups (type 1)
	    	// save nothing. An IllegalStateException shows the expected-error message saying the
	    	// data was not saved.
	    	switch (getIntent().getIntExtra("Type", -1)) {
	    	case 1: break;
	    	case 3:	
	    		this.categoryHelper.saveSelection(this.operationContext.getCurrentIndex());
	    		break;
	        }
        } catch (IllegalStateException e) {
        	logger.log(Level.SEVERE, "Error saving category selection", e);
        	new DisplayExpectedError(this, R.string.schedule_error_data_not_saved);
        }
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    	try {
    		analytics.onStop();
    	}
    	catch (Exception error) {
    		// Log the exception and display the standard error if the exception is thrown
    		logger.log(Level.SEVERE, "Error during onStop", error);
    		new DisplayUnexpectedError(this);
    	}
    }
	    
	@Override
	protected void onResume() {
		super.onResume();

		try {
	    	switch (getIntent().getIntExtra("Type", -1)) {
	    	case 1: 
	    		// The title is set on the embedding parent activity because this list runs inside
	    		// it.
	    		getParent().setTitle(R.string.backup_data_instructions);
	    		break;
	    	case 3:
	    		getParent().setTitle(R.string.schedule_data_instructions);
	    		break;
	    	}

	    	// Without an index, one is loaded asynchronously; otherwise the list is rebuilt at
	    	// once from the current index.
	    	if (!operationContext.isIndexAvailable()) {
	    		getCategories();
	    	} else {
	    		refreshSelection(operationContext.getCurrentIndex());
	    	}
		} catch (NullPointerException e) {
			logger.log(Level.SEVERE, "Error during resume", e);
			new DisplayUnexpectedError(context);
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
    		result = myMenu.setUpCategoryMenu(this.getResources(),menu);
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
    		// The operation context is passed on to the menu handler along with the selected item.
    		result = myMenu.menuItemSelected(this, item, this.operationContext);
    	} catch (Exception error) {
    		// Log the exception and display the standard error if the exception is caught 
    		logger.log(Level.SEVERE, "Error during menu selection", error);
        	new DisplayUnexpectedError(context);
    	}
    	return result;
    }
}
