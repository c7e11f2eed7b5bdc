/*
 * Lets the user pick a backup destination from a spinner and enter a file name, for a manual (type
 * 1) or scheduled (type 3) backup. The "Type" extra chooses a location helper that loads and saves
 * the file-name field. It is also passed to OperationLocations, which supplies the available
 * locations and saves the chosen one. Spinner labels come from a string-array resource indexed by
 * each location's index(), and spinner position n maps to currentLocations[n]. Resume rebuilds the
 * list, adapter and selection and then loads settings; pause hides the keyboard and saves both
 * settings and the location list.
 */
package com.belvirix.backup.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belvirix.backup.R;
import com.belvirix.backup.locations.IBackupLocationHelper;
import com.belvirix.backup.locations.ManualBackupLocationHelper;
import com.belvirix.backup.locations.OperationLocations;
import com.belvirix.backup.locations.ScheduledBackupLocationHelper;
import com.belvirix.backup.locations.location;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.reporting.Analytics;
import com.belvirix.reporting.FlurryAnalytics;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BackupLocation extends Activity {
	/**
	 * Recreated on every refreshLocations, so spinner selections are written to the newest
	 * instance.
	 */
	private OperationLocations myLocs;
	/**
	 * Spinner labels, parallel by position to currentLocations.
	 */
	private String[] myLocations;
	private Spinner spnLocation;
	private ArrayAdapter<String> locationArrayAdaptor;
	private ArrayList<location> currentLocations;
	private IBackupLocationHelper locationHelper;
	private Context context;
	private EditText txtFileName;
    private Analytics analytics;
	private static Logger logger = Logger.getLogger(BackupLocation.class.getName());
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_location);
        context = this;
        analytics = new FlurryAnalytics(this);
        // Type 1 is a manual backup, type 3 a scheduled one
        switch (getIntent().getIntExtra("Type", -1)) {
    	case 1: 
    		this.locationHelper = new ManualBackupLocationHelper();
    		break;
    	case 3:
    		this.locationHelper = new ScheduledBackupLocationHelper();
    		break;
    	default:
    		logger.log(Level.SEVERE, "Error during location loader");
    		new DisplayUnexpectedError(context);
    		break;
        } 
        // Locations must be loaded before the adapter is built, because the adapter takes
        // myLocations.
        this.refreshLocations();
        this.locationArrayAdaptor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, myLocations);        
        locationArrayAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spnLocation = (Spinner) findViewById(R.id.spnBackupLocation);
        this.spnLocation.setAdapter(locationArrayAdaptor); 
        refreshLocationSelection();       
        this.txtFileName = (EditText) findViewById(R.id.txtBackupFileName);
        this.txtFileName.setSingleLine();
       
        spnLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		try
        		{
        			// Labels were built in the same order as currentLocations, so the position
        			// picks the matching location, and its index is stored as the chosen one.
        			location thisLocation = currentLocations.get(position);
        			myLocs.setLocation(thisLocation.index());
        		} catch (Exception e)
        		{
        			logger.log(Level.SEVERE, "Error selecting backup location", e);
        			new DisplayUnexpectedError(context);
        		}
        	}
        	
	    	@Override
	    	public void onNothingSelected(AdapterView<?> parent) {
	    	}
        });        
	}

	@Override
	public void onStart() {
		super.onStart();
		analytics.onStart();
	}

	private void refreshLocations() {
		// A missing "Type" extra defaults to 1 here.
		this.myLocs = new OperationLocations(getApplicationContext(), getIntent().getIntExtra("Type", 1));
		String[] stringTable = getResources().getStringArray(R.array.locations);

		this.currentLocations = myLocs.getAvailableLocations();
		this.myLocations = new String[currentLocations.size()];
		for (int i = 0; i < this.currentLocations.size(); i++) {
			location thisLocation = this.currentLocations.get(i);
			// Each location's index() selects its label from the resource array; for example, a
			// location with index 2 shows stringTable[2], so the array must be longer than every
			// index.
			myLocations[i] = stringTable[thisLocation.index()];
		}
	}

	private void refreshLocationSelection() {
		// The last location flagged as selected wins; if none is flagged, the first item (0) is
		// used. For example, if positions 1 and 3 are both flagged, position 3 is chosen.
		int selected = 0;

		for (int i = 0; i < currentLocations.size(); i++) {
			location thisLocation = currentLocations.get(i);
			if (thisLocation.isSelected()) {
				selected = i;
			}
		}

		try {
			spnLocation.setSelection(selected);
		} catch (Exception e) {
			// If setting the selection throws, the spinner falls back to the first item.
			spnLocation.setSelection(0);
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
    	InputMethodManager imm = (InputMethodManager)getSystemService(
    		Context.INPUT_METHOD_SERVICE);
	    // Hides the keyboard attached to the file-name field before the settings are saved.
	    imm.hideSoftInputFromWindow(this.txtFileName.getWindowToken(), 0);
	    this.locationHelper.saveSettings(this, this.txtFileName);
	    // Saves the location list under the matching type; other values save no list, and a
	    // missing extra counts as 1.
	    switch (getIntent().getIntExtra("Type", 1)) {
    	case 1: 
    		myLocs.saveLocationList(this,1);
    		break;
    	case 3:
    		myLocs.saveLocationList(this,3);
    		break;
	    }
	}

    @Override
    public void onStop() {
    	super.onStop();
    	analytics.onStop();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
    	switch (getIntent().getIntExtra("Type", -1)) {
    	case 1: 
    		getParent().setTitle(R.string.backup_location_instructions);
    		break;
    	case 3:
    		getParent().setTitle(R.string.schedule_location_instructions);
    		break;
    	}
		// Each resume builds a new OperationLocations, so the adapter is replaced to show fresh
		// labels before the selection is restored.
		this.refreshLocations();
		this.locationArrayAdaptor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, myLocations);
		locationArrayAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spnLocation.setAdapter(locationArrayAdaptor);
		this.refreshLocationSelection();
		// Runs last, refilling the file-name field with what onPause saved.
		this.locationHelper.loadSettings(this, this.txtFileName);
	}
}
