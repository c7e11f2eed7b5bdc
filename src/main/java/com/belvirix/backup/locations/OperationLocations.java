package com.belvirix.backup.locations;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;

/**
 * Allows the storage and retrieval of operation locations
 */
public class OperationLocations {

	/**
	 * Slot i holds the location whose index is i. After construction the array always has COUNT
	 * entries.
	 */
	private location[] myLocs;
	private static final int COUNT = 3; //Number of location options

	/**
	 * Creates the location list and loads the saved setup for the given type
	 */
	public OperationLocations(Context context, int backupType) {
		this.myLocs = new location[COUNT];
		this.loadLocationList(context, backupType);
	}

	/**
	 * Gets the current total of possible locations
	 */
	public int getPossibleLocationTotal() {
		return COUNT;
	}

	/**
	 * Flags a location as available
	 * 
	 * @param which
	 *            The location to be flagged
	 * @param available
	 *            Whether or not the location is available
	 */
	public void locationAvailable(int which, boolean available) {
		// which must be 0 to COUNT-1; other values throw ArrayIndexOutOfBoundsException.
		this.myLocs[which].setAvailable(available);
	}

	/**
	 * Checks whether a location is available
	 * 
	 * @param which
	 *            The location to be checked
	 * @return True or false
	 */
	public boolean isLocationAvailable(int which) {
		return this.myLocs[which].isAvailable();
	}

	/**
	 * Gets all information about a location
	 * 
	 * @param which
	 * @return a Location object
	 */
	public location getLocation(int which) {
		return this.myLocs[which];
	}

	/**
	 * Sets a location as the selected destination
	 * 
	 * @param which
	 *            The location to be selected
	 */
	public void setLocation(int which) {
		// At most one location ends up selected. An index outside 0..2 clears every selection.
		for (int i = 0; i < this.myLocs.length; i++) {
			//Set the selected location to true
			if (i == which) {
				this.myLocs[i].setSelected(true);
			} else {
				this.myLocs[i].setSelected(false);
			}
		}

	}

	/**
	 * Returns a list of all of the available locations
	 * 
	 * @return An ArrayList object of all available locations
	 */
	public ArrayList<location> getAvailableLocations() {
		// Slot 1 is re-marked available only while external storage is mounted, so this call also
		// changes the stored state before filtering.
		int i;
		
		//Check the SDCard availability
		this.locationAvailable(1, Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED));

		ArrayList<location> availableLocations = new ArrayList<location>();
		for (i = 0; i < this.myLocs.length; i++) {
			if (this.myLocs[i].isAvailable()) {
				availableLocations.add(this.myLocs[i]);
			}
		}
		return availableLocations;
	}

	/**
	 * Returns the index of the currently selected location
	 * 
	 * @return The index of the selected location
	 */
	public int getCurrentLocation() {
		int i;
		for (i = 0; i < this.myLocs.length; i++) {
			if (this.myLocs[i].isSelected()) {
				return this.myLocs[i].index();
			}
		}
		// Also returns 0 when nothing is selected, so this cannot tell "none" from slot 0.
		// anyItemsSelected returns -1 for that case.
		return 0;
	}

	/**
	 * Determines whether a given location has been selected
	 * 
	 * @param which
	 *            The location to check
	 * @return True or False
	 */
	public boolean locationSelected(int which) {
		return this.myLocs[which].isSelected();
	}

	/**
	 * Checks whether any items have been selected
	 * 
	 * @return The position of the first selected item, or -1 if none is selected
	 */
	public int anyItemsSelected() {
		int i;
		for (i = 0; i < this.myLocs.length; i++) {
			if (this.myLocs[i].isSelected()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Saves the list to shared preferences
	 */
	public void saveLocationList(Context myContext, int backuptype) {
		SharedPreferences spre = myContext.getSharedPreferences(
				"belvirix.backup", Context.MODE_PRIVATE);
		SharedPreferences.Editor speditor = spre.edit();

		// Stored form is "available,selected" per slot, joined by ';'. The defaults give
		// "true,false;true,true;false,false".
		String saveSelection = "";

		for (int i = 0; i < this.myLocs.length; i++) {
			saveSelection += this.myLocs[i].isAvailable() + ","
					+ this.myLocs[i].isSelected() + ";";
		}

		// Drops the trailing ';' left by the loop.
		saveSelection = saveSelection.substring(0, saveSelection.length() - 1);

		// Types other than 1, 2 and 3 write no key, though the commit still runs.
		switch(backuptype) {		
		case 1: //	Immediate backup
			speditor.putString("backup-location", saveSelection);
			break;
		case 2: //	Restore location
			speditor.putString("restore-location", saveSelection);
			break;
		case 3: //	Schedule backup location
			speditor.putString("scheduled-backup-location", saveSelection);
			break;
		}
			
		speditor.commit();

	}

	/**
	 * Loads the list from shared preferences
	 */
	public void loadLocationList(Context myContext, int backuptype) {
		SharedPreferences spre = myContext.getSharedPreferences(
				"belvirix.backup", Context.MODE_PRIVATE);
		
		String saveSelection = null;
		try {
			
			// An unknown type leaves saveSelection null, which falls through to the defaults.
			switch(backuptype) {			
			case 1: //	Immediate backup
				saveSelection = spre.getString("backup-location", null);				
				break;
			case 2: //	Restore location
				saveSelection = spre.getString("restore-location", null);
				break;
			case 3: //	Schedule backup location
				saveSelection = spre.getString("scheduled-backup-location", null);
				break;
			}
			
			if (saveSelection != null) {
				String[] savedSelection = saveSelection.split(";");
				if (savedSelection.length > 0) {
					// The slot number comes from the entry's position in the string, not from
					// stored data. More than three entries, or an entry without a comma, throws.
					// The catch then replaces all slots with the defaults.
					for (int i = 0; i < savedSelection.length; i++) {
						location thisItem = new location();
						String[] savedItem = savedSelection[i].split(",");
						thisItem.setIndex(i);
						if (savedItem[0].equals("true")) {
							thisItem.setAvailable(true);
						} else {
							thisItem.setAvailable(false);
						}
						if (savedItem[1].equals("true")) {
							thisItem.setSelected(true);
						} else {
							thisItem.setSelected(false);
						}
						this.myLocs[i] = thisItem;
					}
				}
			} else {
				// Couldn't find location prefs - maybe it's a new install.
				this.loadDefaultSetup();
			}
		} catch (Exception e) {
			// Problem loading location settings, load default
			this.loadDefaultSetup();
		}

	}

	/**
	 * Defaults: slot 0 is available, slot 1 is available and selected, and slot 2 is unavailable.
	 */
	private void loadDefaultSetup() {
		Log.w("Location Loader",
				"Problem loading locations, loading default setup");
		this.myLocs[0] = new location(0, true, false);
		this.myLocs[1] = new location(1, true, true);
		this.myLocs[2] = new location(2, false, false);
	}
}
