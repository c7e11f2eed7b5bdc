/*
 * Lets the user pick a backup location and then a backup file stored there, and keeps both choices
 * across visits. refreshLocations reads the available locations and labels each one from the
 * locations string array, and refreshLocationSelection moves the location spinner to the flagged
 * location. The file spinner is filled for the selected location and refilled whenever the
 * location changes. onPause saves the location list and the chosen file title to the
 * "belvirix.backup" preferences. onResume rebuilds both spinners and reselects the saved file by
 * title, or picks the first file when the restore-default flag is 1.
 */
package com.belvirix.backup.layout;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.backup.R;
import com.belvirix.backup.locations.OperationLocations;
import com.belvirix.backup.locations.location;
import com.belvirix.backup.settings.file_entry;
import com.belvirix.controller.controller_fileaccess;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.reporting.Analytics;
import com.belvirix.reporting.FlurryAnalytics;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestoreLocationActivity extends Activity {
	private static Logger logger = Logger.getLogger(RestoreLocationActivity.class.getName());
	private Context context;
	private controller_fileaccess	myFiles = new controller_fileaccess();
	private OperationLocations myLocs;
	private ArrayList<location> currentLocations;
	private String[] myLocations;
	private Spinner spnFileName;
	private Spinner spnLocation;
	private SpinnerAdapter opAdapter;
	private ArrayAdapter<String> locationArrayAdaptor;
    private Analytics analytics;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			
			setContentView(R.layout.restore_location);
			context = this;
			analytics = new FlurryAnalytics(this);
			refreshLocations();
			locationArrayAdaptor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, myLocations);
			locationArrayAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnLocation = (Spinner) findViewById(R.id.spnRestoreLocation);
			spnLocation.setAdapter(locationArrayAdaptor);
			refreshLocationSelection();
	
			// refreshLocationSelection must run before this line, because the initial file list is
			// read for whichever location the spinner has selected.
			opAdapter = new SpinnerAdapter(this, R.layout.restore_spinner, myFiles.getBackupFilesForLocation(context, currentLocations.get(spnLocation.getSelectedItemPosition()).index()));
			spnFileName = (Spinner) findViewById(R.id.spnRestoreFile);
			spnFileName.setAdapter(opAdapter);
			
			spnLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
												public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
													try {
														location thisLocation = currentLocations.get(position);
														// The chosen location is recorded in myLocs so that
														// onPause saves it; the files are then reloaded for
														// the spinner's current position, which is the one
														// just selected.
														myLocs.setLocation(thisLocation.index());
														refreshFiles(currentLocations.get(spnLocation.getSelectedItemPosition()).index());
													} catch (Exception e) {
														logger.log(Level.SEVERE, "Error selecting restore location", e);
														new DisplayUnexpectedError(context);
													}
												}
												public void onNothingSelected(AdapterView<?> parent) {
												}
											  });
			spnFileName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
												public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
													opAdapter.getItem(position);
												}
												public void onNothingSelected(AdapterView<?> parent) {
												}
											  });
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error generating restore location screen", e);
			new DisplayUnexpectedError(context);
		}
	}
	public void onStart() { 	
		super.onStart();
		analytics.onStart();
	}
	
	/**
	 * Each location's index() is used directly as a position in the locations string array, so a
	 * location whose index is 3 is labelled stringTable[3]; labels stay in the same order as
	 * currentLocations.
	 */
	private void refreshLocations() {
		int stringIndex = 0;

		myLocs = new OperationLocations(getApplicationContext(), 2);
		String[] stringTable = getResources().getStringArray(R.array.locations);
		
		currentLocations = myLocs.getAvailableLocations();

		myLocations = new String[currentLocations.size()];
		for (int i = 0; i < currentLocations.size(); i++) {
			location thisLocation = currentLocations.get(i);
			stringIndex = thisLocation.index();
			myLocations[i] = stringTable[stringIndex];
		}
	}
	
	/**
	 * If several locations are flagged, the last one wins; if none is, the first entry is
	 * selected, and a failing setSelection also falls back to position 0.
	 */
	private void refreshLocationSelection() {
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
			spnLocation.setSelection(0);
		}
		
	}

	/**
	 * Clears and refills the adapter in place; when the location has no backups, a toast is shown
	 * and the file spinner is left empty.
	 */
	private void refreshFiles(int location) {
		opAdapter.clear();
		ArrayList<file_entry> files = myFiles.getBackupFilesForLocation(context, location);

		if (files.size() > 0) {
			for (file_entry file : files) {
				opAdapter.add(file);
			}
		} else {
			CharSequence text = getString(R.string.restore_no_files_at_location);
			Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Saves the location list and the selected file's title, or an empty title when the spinner is
	 * empty so nothing is cast from a missing item. restore-default is reset to 0, so the next
	 * onResume matches by saved title instead of taking the first file.
	 */
	protected void onPause() {
		super.onPause();
		myLocs.saveLocationList(getApplicationContext(), 2);
				
		SharedPreferences settings = getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(spnFileName.getCount() != 0) {
			editor.putString("restore-filename", ((file_entry) spnFileName.getSelectedItem()).getFileTitle());
		} else {
			editor.putString("restore-filename", "");
		}
		editor.putInt("restore-default", 0);		
		editor.commit();
	}
   
	public void onStop() {
		super.onStop();
		analytics.onStop();		
	}
	
	protected void onResume() {
		super.onResume();
		getParent().setTitle(R.string.restore_location_instructions);
		// The location list is rebuilt on every resume and given a new adapter, so the labels and
		// the flagged location reflect the latest saved state.
		refreshLocations();
		locationArrayAdaptor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, myLocations);
		locationArrayAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLocation.setAdapter(locationArrayAdaptor);
		refreshLocationSelection();
		refreshFiles(currentLocations.get(spnLocation.getSelectedItemPosition()).index());
		
		SharedPreferences thisPrefs = getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
		// A flag of 1 selects the first file; any other value falls through to matching the saved
		// title against each item's string form.
		if (thisPrefs.getInt("restore-default", 0) == 1) {
			try {
				spnFileName.setSelection(0);
			} catch (Exception e) {
				// ignore
			}
		} else {
			String thisSelection = null;
			try {
				thisSelection = thisPrefs.getString("restore-filename", null);
			} catch (Exception e) {
				// ignore
			}
			if (spnFileName.getCount() > 0) {
				for (int i = 0; i < spnFileName.getCount(); i++) {
					if (spnFileName.getItemAtPosition(i).toString().equals(thisSelection)) {
						spnFileName.setSelection(i);
						// Setting the index to the count ends the loop after the first match.
						i = spnFileName.getCount();
					}
				}
			}
		}
	}

	
	/**
	 * Keeps its own reference to the backing list so both views can read entries by position. The
	 * closed spinner shows only the title, while the drop-down rows also show size and date. Both
	 * reuse convertView when one is given.
	 */
	private class SpinnerAdapter extends ArrayAdapter<file_entry> {
		private ArrayList<file_entry> items;

		public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<file_entry> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.restore_spinner, null);
			}
			file_entry file = items.get(position);
			if (file != null) {
				TextView txtTitle = (TextView) v.findViewById(R.id.Title);
				if (txtTitle != null) {
					txtTitle.setText(file.getFileTitle());
				}
			}
			return v;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, 
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.restore_spinner_drop, null);
			}
			file_entry file = items.get(position);
			if (file != null) {
				TextView txtTitle = (TextView) v.findViewById(R.id.Title);
				if (txtTitle != null) {
					txtTitle.setText(file.getFileTitle());
				}
				TextView txtSize = (TextView) v.findViewById(R.id.Size);
				if (txtSize != null) {
					txtSize.setText(file.getFileSize());
				}
				TextView txtDate = (TextView) v.findViewById(R.id.Date);
				if (txtDate != null) {
					txtDate.setText(file.getFileDate());
				}
			}
			return v;	
		}
	}
}
