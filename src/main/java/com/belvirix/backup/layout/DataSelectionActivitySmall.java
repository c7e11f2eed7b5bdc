/*
 * A compact data-selection screen in which the title and the continue and cancel buttons are
 * themselves rows of the category list. loadCategoryList wraps the categories with an empty
 * placeholder at each end. The adapter draws position 0 as the title and the last position as the
 * button row, so n categories make n + 2 rows. Loading on resume, the index callback and toggling
 * follow the same path as the full screen, without the disabled-category handling, the filtering
 * or the package-specific clearing.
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

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataSelectionActivitySmall extends DataSelectionActivityBase {
    
    private static Logger logger = Logger.getLogger(DataSelectionActivitySmall.class.getName());
    private IndexComplete indexComplete;
    private DataListAdapter dataListAdapter;
    
    public DataSelectionActivitySmall() {
        indexComplete = new IndexComplete();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      //If guice is not loaded, do not continue to build the view. Everything will come crashing down.
        if (!guiceNotLoaded) {
	        // Created empty; loadCategoryList fills it once an index exists.
	        dataListAdapter = new DataListAdapter(this,R.layout.data_list_row, new ArrayList<DataCategory>());
	        dataList.setAdapter(dataListAdapter);
	        dataList.setOnItemClickListener(new CategoryClicked());
        }
        
    }

    /** The list alone: the title and the continue/cancel buttons are rows of the list. */
    @Override
    public void setContentView(int layoutResID) {
        // The requested id is ignored; the base onCreate's setContentView call lands here, so this
        // layout replaces the base one.
        super.setContentView(R.layout.data_selection_small);
    }

    private void loadCategoryList(Index index)
    {
        // Saves the index as the revert point first, so a later cancel or back can return to this
        // state.
        dataSelection.setRevertIndexState(index);
        ArrayList<DataCategory> dataCategories = (ArrayList<DataCategory>)dataSelection.getCategoryList(this, index);
        
        //Add and empty category to the top and bottom of the list to display the title and button
        dataCategories.add(0, new DataCategory());
        dataCategories.add(new DataCategory());
        
        //Clear the adapter
        dataListAdapter.clear();
        
        //Add the data categories(s) to the adapter
        for(DataCategory item : dataCategories) {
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
	            // The data-selection object is rebuilt on every resume, so it follows the
	            // operation context's current type and image file.
	            loadDataSelectionInterface();
	
	            if(operationContext.isIndexAvailable()) {
	                try {
	                    // An IllegalArgumentException from removing the loader is ignored; the
	                    // list is built either way.
	                    removeDialog(DIALOG_LOADING_INDEX);
	                } catch(IllegalArgumentException ex) { }
	                
	                loadCategoryList(operationContext.getCurrentIndex());
	            } else {
	                showDialog(DIALOG_LOADING_INDEX);
	                
	                // Only one load runs: while indexing is under way, the callback is registered
	                // with that run instead.
	                if(!operationContext.isIndexing()) {
	                    dataSelection.loadIndex(this, operationContext, indexComplete);
	                } else {
	                	logger.info("registering new complete event " + indexComplete.toString());
	                    operationContext.registerIndexCompleteEvent(indexComplete);
	                }
	            }
	        } catch(Exception ex) {
	            // Any failure, including one from loadIndex, closes the loader and shows the
	            // corrupt-file dialog.
	            removeDialog(DIALOG_LOADING_INDEX);
	            logger.log(Level.SEVERE, "Error building restore index onResume", ex);
	            showDialog(DIALOG_CORRUPT);
	        }
       }
    }
    
    private final class CategoryClicked implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The first and last positions are the title and button rows, so clicks there are
            // ignored. Unsupported categories cannot be toggled.
            if(position > 0 && position < parent.getCount() - 1)
            {
	            DataCategory data = (DataCategory)parent.getItemAtPosition(position);
	            if(!data.isSupported()) {
	                return;
	            }
	            data.setSelected(!data.isSelected());
	            // The list is notified so the checkbox is redrawn with the toggled state.
	            dataListAdapter.notifyDataSetChanged();
	            // The toggled object is the one the adapter holds, so the redraw and the saved
	            // state match.
	            dataSelection.setSelected(operationContext, data);
            }
        }
    }
    
    /**
     * A loaded index is shown without filtering; a null index or a failure shows the corrupt-file
     * dialog.
     */
    private class IndexComplete implements IIndexComplete {
        public void indexComplete(Index index) {
            removeDialog(DIALOG_LOADING_INDEX);
            if(index == null) {
                logger.severe("Failed to load index");
                showDialog(DIALOG_CORRUPT);
            } else {
                loadCategoryList(operationContext.getCurrentIndex());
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
         * Picks the row layout by position and inflates a new view on each call. The button
         * listeners are attached again whenever the last row is drawn.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View v = null; 
            if (position == 0) { //Header of dialog
            	v = vi.inflate(R.layout.list_row_header, null);
	            
	            TextView title = (TextView) v.findViewById(R.id.list_selection_title);
	            title.setText(R.string.data_selection_title);
            } else if (position == dataListAdapter.getCount() - 1) {//Final item of the dialog - buttons
            	v = vi.inflate(R.layout.data_list_row_continue_cancel, null);
            	 
            	View buttonView = v.findViewById(R.id.button_view);
            	Button startOperation =  (Button) buttonView.findViewById(R.id.button_continue);
            	startOperation.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					onContinueClick();				
    				}
            	});
            
    			Button cancel = (Button) buttonView.findViewById(R.id.button_cancel);
    			cancel.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					// Same exit as the full screen: cancelling is set and the index reverted
    					// before the activity finishes.
    					onCancel();
    					finish();
    				}
    			});
            } else {
            	//List item with the item data
	        	DataCategory category =  getItem(position);    
	        	v = vi.inflate(R.layout.data_list_row, null);
	        	
	        	CheckedTextView ctv = (CheckedTextView) v.findViewById(R.id.item_selected);
	        	TextView title = (TextView) v.findViewById(R.id.data_title);
	        	TextView subtitle = (TextView) v.findViewById(R.id.data_subtitle);
	            title.setText(stringFactory.getLocalCategoryTitleString(category.getCategory()));
	            subtitle.setText(stringFactory.getLocalCategorySubtitleString(category.getCategory()));
	            // Here only support decides the checkbox; isDisabled is not checked, so a
	            // supported but disabled category can still be ticked.
	            if (category.isSupported()) {
	            	logger.finest(category.getTitle() + " is supported");
	            	ctv.setEnabled(true);
	            	ctv.setChecked(category.isSelected());	
	            } else {
	            	logger.finest(category.getTitle() + " is not supported");
	            	logger.finest("Category selected = " + category.isSelected());
	            	ctv.setEnabled(false);
	            	ctv.setChecked(false);
	            }
            }
            
            return v;
        }
    }    
}
