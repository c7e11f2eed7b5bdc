/*
 * Shows the categories of an index as a checkable list, with fixed continue and cancel buttons, on
 * top of the shared base screen. On each resume it asks the base to build the data-selection
 * object. It then fills the list at once from an index that the operation context already holds,
 * or it shows a loading dialog and waits for the IndexComplete callback, either starting a load or
 * joining one already running. Row clicks toggle a category and write the new state back through
 * the data-selection object, which the adapter reads when it redraws rows.
 */
package com.belvirix.backup.layout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.belvirix.backup.R;
import com.belvirix.backup.index.Index;
import com.belvirix.categories.DataCategory;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.OperationType;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataSelectionActivity extends DataSelectionActivityBase {
    
    private static Logger logger = Logger.getLogger(DataSelectionActivity.class.getName());
    /**
     * Created once in the constructor, so the same callback object is handed to every loadIndex
     * call or running load across resumes.
     */
    private IndexComplete indexComplete;
    /**
     * Built in onCreate only when Guice has loaded; loadCategoryList uses it without a check, so
     * rows can only be loaded after onCreate.
     */
    private DataListAdapter dataListAdapter;
    
    public DataSelectionActivity() {
        indexComplete = new IndexComplete();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //If guice is not loaded, do not continue on to build the view. Everything will come crashing down.
        if (!guiceNotLoaded) {
        	 // Starts empty; loadCategoryList adds the rows later, once an index exists.
        	 dataListAdapter = new DataListAdapter(this,R.layout.data_list_row, new ArrayList<DataCategory>());
            dataList.setAdapter(dataListAdapter);
            dataList.setOnItemClickListener(new CategoryClicked());
            
            // Here the buttons sit in a fixed button_view of the layout rather than in a list row.
            View buttonView = findViewById(R.id.button_view);
            Button startOperation =  (Button) buttonView.findViewById(R.id.button_continue);
            startOperation.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				onContinueClick();				
    			}
            });
            
    		Button cancel = (Button) buttonView.findViewById(R.id.button_cancel);
    		cancel.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				onCancel();
    				// onCancel sets the cancelling flag and reverts the index, so the base onPause
    				// drops the current setting as the screen finishes.
    				finish();
    			}
    		});
        }
    }

    /**
     * Saves the index as the revert point before reading its categories, so a later cancel or back
     * can return to this state, then rebuilds the adapter from scratch. With diselectAll true,
     * each category is unchecked and saved before it is added, so the stored selection and the
     * list agree.
     */
    private void loadCategoryList(Index index, boolean diselectAll)
    {
        dataSelection.setRevertIndexState(index);
        ArrayList<DataCategory> dataCategories = (ArrayList<DataCategory>)dataSelection.getCategoryList(this, index);
        
        //Clear the adapter
        dataListAdapter.clear();
        
        //Add the data categories(s) to the adapter
        for(DataCategory item : dataCategories) {
        	if (diselectAll) {
        		//Set the category value to false
        		item.setSelected(false);
        		
        		//Save the category state
        		dataSelection.setSelected(operationContext, item);
        	}
        	dataListAdapter.add(item);
        }
        dataListAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        	//If guice is not loaded, do not continue to load the main interface. Everything will come crashing down.
        	if (!guiceNotLoaded) {
		        try {
		            // The data-selection object is rebuilt on every resume from the current
		            // operation type and image file, so it follows whatever the operation context
		            // holds now.
		            loadDataSelectionInterface();

		            if(operationContext.isIndexAvailable()) {
		                try {
		                    // An IllegalArgumentException from removing a loader that is not there
		                    // is ignored; the list is loaded either way.
		                    removeDialog(DIALOG_LOADING_INDEX);
		                } catch(IllegalArgumentException ex) { }
		                loadCategoryList(operationContext.getCurrentIndex(), false);
		            } else {
		                showDialog(DIALOG_LOADING_INDEX);
		                
		                // Only one load is started: while the context is already indexing, the
		                // callback joins that run instead.
		                if(!operationContext.isIndexing()) {
		                    dataSelection.loadIndex(this, operationContext, indexComplete);
		                } else {
		                	logger.info("registering new complete event " + indexComplete.toString());
		                    operationContext.registerIndexCompleteEvent(indexComplete);
		                }
		            }
		        } catch(Exception ex) {
		            // Any failure here, including one from loadIndex, closes the loader and shows
		            // the corrupt-file dialog, whose OK reverts and finishes.
		            removeDialog(DIALOG_LOADING_INDEX);
		            logger.log(Level.SEVERE, "Error building index onResume", ex);
		            showDialog(DIALOG_CORRUPT);
		        }
        	}
    }
    
    /**
     * Disabled rows only show the no-media warning. Other rows flip their selection, set the
     * clicked row's checkbox directly instead of redrawing the list, and save the new state; any
     * exception is logged and swallowed.
     */
    private final class CategoryClicked implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            try {
            	DataCategory data = (DataCategory)parent.getItemAtPosition(position);
            	//If disabled, we can not set it selected, 
            	if (data.isDisabled()) {
            		 showDialog(DIALOG_NO_MEDIA_WARNING);
            	} else {
                	//Set and the visual queue to toggle the check box value 
	                data.setSelected(!data.isSelected());
	                CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.item_selected);
	                ctv.setChecked(data.isSelected());
	                
	                dataSelection.setSelected(operationContext, data);
            	}
            } catch(Exception ex) {
                logger.log(Level.SEVERE, "onItemClick() exception:", ex);
            }
        }
    }
    
    /**
     * A null index and indexFailed both end in the corrupt-file dialog. On success the context's
     * current index is filtered, and the list is built from it rather than from the index
     * argument.
     */
    private class IndexComplete implements IIndexComplete {
        public void indexComplete(Index index) {
            removeDialog(DIALOG_LOADING_INDEX);
            if(index == null) {
                logger.log(Level.SEVERE, "Failed to load index");
                showDialog(DIALOG_CORRUPT);
            } else {
                logger.info("Index load complete, index is not null");                            
                                
                // Filter out invalid categories
                dataSelection.filterIndex(operationContext, operationContext.getCurrentIndex());

                // Builds whose package name starts with this prefix, ignoring case, start backups
                // and scheduled backups with every category cleared. For example, a restore in
                // such a build, or a backup in any other build, keeps the saved selection.
                String FUJITSU_PACKAGE_NAME = "com.belvirix.backup.fujitsu";
                //For the fujitsu build doing a backup or scheduled backup, deselect all categories
                if (getPackageName().toLowerCase().startsWith(FUJITSU_PACKAGE_NAME) && (operationContext.getCurrentOperationType() == OperationType.Backup || operationContext.getCurrentOperationType() == OperationType.ScheduledBackup)) 
                {
                	loadCategoryList(operationContext.getCurrentIndex(), true);
            	}
                else
                {
                	loadCategoryList(operationContext.getCurrentIndex(), false);
                }
                
            }
        }
        
        public void indexFailed(Throwable ex) {
            removeDialog(DIALOG_LOADING_INDEX);
            logger.log(Level.SEVERE, "Failed to load index", ex);
            showDialog(DIALOG_CORRUPT);
        }
    }
    
   
    private class DataListAdapter extends ArrayAdapter<DataCategory> { 
        public DataListAdapter(Context context, int textViewResourceId, ArrayList<DataCategory> items) {
            super(context, textViewResourceId, items);
        }

        /**
         * Inflates a new row on every call and ignores convertView. Disabled wins over supported:
         * a disabled category gets a disabled, unclickable row and an empty disabled box, and an
         * unsupported one gets an empty disabled box. Only supported, enabled categories show
         * their saved selection.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	DataCategory category =  getItem(position);    
        	
        	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View v = vi.inflate(R.layout.data_list_row, null);
        	
        	//If disabled, simply set enabled to false. 
        	if (category.isDisabled()) {
        		v.setEnabled(false);
        		v.setClickable(false);
        	}
        	
            
        	CheckedTextView ctv = (CheckedTextView) v.findViewById(R.id.item_selected);
        	TextView title = (TextView) v.findViewById(R.id.data_title);
        	TextView subtitle = (TextView) v.findViewById(R.id.data_subtitle);
            
            title.setText(stringFactory.getLocalCategoryTitleString(category.getCategory()));
            subtitle.setText(stringFactory.getLocalCategorySubtitleString(category.getCategory()));
            
            if (category.isSupported()) {
            	//If disabled, there is no double checking to see if the value is supported. This is because the disabled status is an over ride. 
            	//I.e. We can be disabled but still be supported, just don't have any data.
            	if (category.isDisabled()) {
                	ctv.setEnabled(false);
                	ctv.setChecked(false);
            	} else {
	            	ctv.setEnabled(true);
	            	ctv.setChecked(category.isSelected());
            	}
            } else {
            	logger.finest(category.getTitle() + " is not supported");
            	logger.finest("Category selected = " + category.isSelected());
            	ctv.setEnabled(false);
            	ctv.setChecked(false);
            }
            return v;
        }
    }    
}
