/*
 * Shows the categories found in the selected backup image and lets the user tick which ones to
 * restore, keeping each tick in the shared operation context's index. onCreate and onResume read
 * the restore file path. If the context already holds an index loaded for that same path, the list
 * is rebuilt from it at once. Otherwise preReloadIndex checks the file, asks for and checks a
 * password when the file is encrypted, and reloadIndex loads the index asynchronously and rebuilds
 * the list in its callback. Row clicks and the select-all and unselect-all menu items write the
 * selection back to both the rows and the index.
 */
package com.belvirix.backup.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.backup.R;
import com.belvirix.backup.app.GuiceContainer;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.settings.EncryptionManager;
import com.belvirix.categories.RestoreCategory;
import com.belvirix.categories.RestoreCategoryHelper;
import com.belvirix.controller.controller_fileaccess;
import com.belvirix.diagnostics.DisplayExpectedError;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.diagnostics.RestoreComponentException;
import com.belvirix.imagefile.ImageFileFormatException;
import com.belvirix.imagefile.storage.ImageFileRecognizer;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.reporting.Analytics;
import com.belvirix.reporting.FlurryAnalytics;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestoreCategoryList extends Activity {
	private static Logger logger = Logger.getLogger(RestoreCategoryList.class.getName());
	
	/**
	 * Static, so it outlives this activity instance; it records the path whose index the operation
	 * context was last told to load, and comparing it with restoreFilePath decides between reusing
	 * that index and reloading.
	 */
	private static String		currentRestoreFilePath				= "";
	private IOperationContext	operationContext;
	private RestoreCategoryHelper restoreCategoryHelper;
	private Context 	context;
	private EncryptionManager	EM;
	private ImageFileRecognizer	IFR;
	private ArrayList<RestoreCategory> restoreCategories			= null;
	private RestoreAdapter restoreAdapter;
	private String				restoreFilePath = "";
	Category[] categories;
	menu myMenu							= new menu();
	ProgressDialog				diaIndex;
	private Analytics analytics;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.restore_category_list);
		analytics = new FlurryAnalytics(this);
		EM = new EncryptionManager(this);
		restoreCategories = new ArrayList<RestoreCategory>();
		restoreAdapter = new RestoreAdapter(this, R.layout.restore_list_row, restoreCategories);

		try {
			operationContext = GuiceContainer.getInjector().getInstance(IOperationContext.class);
			restoreCategoryHelper = new RestoreCategoryHelper(getApplicationContext());
			// A null path means no backup file is selected, so a toast is shown and the list stays
			// empty.
			restoreFilePath = new controller_fileaccess().getOperationFilePath(getApplicationContext(), 2);
			if (restoreFilePath != null) {
				// The existing index is reused only when the context has one and it was loaded for
				// this exact path; any other case is left to onResume, which Android always runs
				// after onCreate and which starts the reload.
				if (operationContext.isIndexAvailable() && restoreFilePath.compareTo(currentRestoreFilePath) == 0) {
					refreshSelection(operationContext.getCurrentIndex());
				} 
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.restore_no_file_selected, Toast.LENGTH_SHORT);
				toast.show();
			}
			ListView restoreList = (ListView) findViewById(R.id.restore_category_list);
			// Rows do not take focus, so a click on a row reaches the item click listener instead
			// of being consumed by the check box inside it.
			restoreList.setItemsCanFocus(false);
			restoreList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			restoreList.setAdapter(restoreAdapter);
			restoreList.setOnItemClickListener(new RestoreCategoryClicked());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error during restore category retrieval", e);
			new DisplayUnexpectedError(context);
		}
	}
	
	public void onStart() { 	
		super.onStart();
		analytics.onStart();
	}

	/**
	 * Appends ".sbf" to the stored path and fails with ImageFileFormatException when the image is
	 * not valid, which onResume turns into the corrupt-file message. Unencrypted files go straight
	 * to reloadIndex. For an encrypted file with no stored password, this only shows a dialog and
	 * returns, and loading continues later from the dialog's OK button.
	 */
	private void preReloadIndex() throws RestoreComponentException, Exception {
		IFR = new ImageFileRecognizer(restoreFilePath + ".sbf");
		if (!IFR.getIsValid()) {
			throw new ImageFileFormatException("The selected file is corrupt");
		}
		// Need to check IFR for encrypted file and handle password 
		if (IFR.getIsEncrypted()) {
			// An empty password means none has been entered for this file yet.
			if (operationContext.getFilePassword().compareTo("") == 0) {
				LayoutInflater li = LayoutInflater.from(this);
				final View dialogView = li.inflate(R.layout.dialog_enter_password, null);
				AlertDialog dialog = new AlertDialog.Builder(context)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle(R.string.prefs_enter_password_title)
	            .setView(dialogView)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    TextView txtPassword = (TextView) dialogView.findViewById(R.id.txtPassword);
	                    // Stores the typed password in the context before checking it, so
	                    // checkPassword and any later retry read it from there.
	                    operationContext.setFilePassword(txtPassword.getText().toString());
	                    try {
	                    	checkPassword();
	                    } catch (Exception e) {
	                    	logger.log(Level.SEVERE, "Error verifying file password", e);
	                		new DisplayUnexpectedError(context);
	                    }
		            }
	            })
	            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// Cancelling clears the password and loads nothing, so the list stays
	                	// empty until the next onResume starts the cycle again.
	                	operationContext.setFilePassword("");
		            }
	            })
	            .create();
	        dialog.show();
			} else {
				checkPassword();
			}
		} else {
			reloadIndex();
		}
	}

	/**
	 * Shows an indeterminate progress dialog, records the path as the loaded one, resets the
	 * context and starts an asynchronous load of the ".sbf" file. The dialog stays up until the
	 * completion callback dismisses it. Exceptions are rethrown unchanged to the caller.
	 */
	private void reloadIndex() throws Exception {
		try {
			diaIndex = ProgressDialog.show(context, "", getResources().getString(R.string.restore_loading_selections), true);
			// Recorded before loading starts, so an onResume that runs during the load sees a
			// matching path and, through isIndexing, does not start a second load.
			currentRestoreFilePath = restoreFilePath;
			operationContext.reset();
			logger.finest("Indexing again for " + restoreFilePath);
			operationContext.loadIndex(new IIndexComplete() {
				// The Index passed in is not used; the list is rebuilt from the context's current
				// index instead.
				public void indexComplete(Index Index) {
					try {
						diaIndex.dismiss();
						refreshSelection(operationContext.getCurrentIndex());
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Error during restore", e);
						new DisplayUnexpectedError(context);
					}
				}
			}, restoreFilePath + ".sbf"); // file extension is set here
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Rejects passwords shorter than 4 characters without touching the file: "abc" gets the length
	 * error, while "abcd" is checked against the image using the stored salt. A correct password
	 * starts reloadIndex. After either error the password is cleared and the dialog cannot be
	 * cancelled; its OK button runs preReloadIndex again, which, since the password is now empty,
	 * shows the password prompt again.
	 */
	private void checkPassword() throws ImageFileFormatException, IOException, GeneralSecurityException, Exception {
		if (operationContext.getFilePassword().length() < 4) {
			operationContext.setFilePassword("");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.prefs_change_password_error_length)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.prefs_incorrect_password_title)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						preReloadIndex();
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Error verifying file password", e);
						new DisplayUnexpectedError(context);
					}
        	}
        }).setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
		}	else if (IFR.checkPassword(EM.getSalt(), operationContext.getFilePassword())) {
			reloadIndex();
		} else {
			operationContext.setFilePassword("");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.prefs_incorrect_password)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.prefs_incorrect_password_title)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						preReloadIndex();
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Error verifying file password", e);
						new DisplayUnexpectedError(context);
					}
        	}
        }).setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Rebuilds the rows from the given index, one per available category, with a localized name, a
	 * supported flag and the category itself. Supported rows take their tick from the index.
	 * Unsupported rows are forced unticked both in the row and in the context's current index, so
	 * they are not left selected for the restore.
	 */
	private void refreshSelection(Index index) {
		try {
			categories = null;
			categories = restoreCategoryHelper.getAvailableCategories(index);
			// Cleared first so repeated refreshes replace the rows instead of appending
			// duplicates.
			restoreCategories.clear();
			for (int i = 0; i < categories.length; i++) {
				RestoreCategory rc = new RestoreCategory();
				rc.setName(restoreCategoryHelper.getLocalCategoryName(categories[i]));
				rc.setSupported(index.isCategorySupported(categories[i]));
				rc.setCategory(categories[i]);
				if (rc.isSupported()) {
					rc.setSelected(index.isCategorySelected(categories[i]));
				} else {	//unselect unsupported categories
					rc.setSelected(false);
					operationContext.getCurrentIndex().setCategorySelected(categories[i], false);
				}
				restoreCategories.add(rc);
			}
			restoreAdapter.updateData(restoreCategories);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error refreshing restore category selection", e);
			new DisplayUnexpectedError(context);
		}
	}
	
	/**
	 * Empties the list before a reload so rows from a previously loaded file are not shown while
	 * the new index is built.
	 */
	private void clearCategoryList() {
		restoreCategories.clear();
		restoreAdapter.updateData(restoreCategories);
	}

	protected void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
		analytics.onStop();
	}
	
	protected void onResume() {
		super.onResume();
		
		try {
			// The title is set on the enclosing parent activity rather than on this one.
			getParent().setTitle(R.string.restore_data_instructions);
			restoreFilePath	= new controller_fileaccess().getOperationFilePath(getApplicationContext(), 2);
			if (restoreFilePath != null) {	// null means nothing selected
				// The context can still be null here when onCreate's lookup threw before assigning
				// it.
				if (operationContext == null) {
					logger.finest("operationCOntext is null, getting a new instance");
					operationContext = GuiceContainer.getInjector().getInstance(IOperationContext.class);
				}
				if (operationContext.isIndexAvailable() && restoreFilePath.compareTo(currentRestoreFilePath) == 0) {
					refreshSelection(operationContext.getCurrentIndex());
				} else {
					// While a load is already running, nothing is started; that load's callback
					// refreshes the list when it finishes.
					if (operationContext.isIndexing() == false) {
						clearCategoryList();
						preReloadIndex();
					}
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.restore_no_file_selected, Toast.LENGTH_SHORT);
				toast.show();
			}
		} catch (ImageFileFormatException e) {
			logger.log(Level.SEVERE, "Error building restore index onResume", e);
			new DisplayExpectedError(context, R.string.error_corrupt_file);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error building restore index onResume", e);
			new DisplayUnexpectedError(context);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		try {
			result = myMenu.setUpCategoryMenu(getResources(), menu);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error creating menus", e);
			new DisplayUnexpectedError(context);
			result = false;
		}
		return result;
	}

	/**
	 * Item ids 5 and 6 select or unselect all categories, but only while a file is selected;
	 * without one they do nothing. Both return false, and every other id is handed to the shared
	 * menu helper.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		try {
			String restoreFilePath = new controller_fileaccess().getOperationFilePath(getApplicationContext(), 2);
			if (restoreFilePath != null) {
				switch (item.getItemId()) {
					case 5:	// select all
						Index aIndex = operationContext.getCurrentIndex();
						// Every category item that the index iterates over gets the new selection,
						// while the row loop below changes only supported rows, so unsupported
						// rows stay unticked on screen.
						for (CategoryIndexItem categoryItem : operationContext.getCurrentIndex()) {
							aIndex.setCategorySelected(categoryItem.getCategory(), true);
						}
						for (RestoreCategory categoryItem : restoreCategories) {
							if(categoryItem.isSupported()){
								categoryItem.setSelected(true);
							}
						}
						restoreAdapter.updateData(restoreCategories);
						result = false;
						break;
					case 6:	// unselect all
						aIndex = operationContext.getCurrentIndex();
						for (CategoryIndexItem categoryItem : operationContext.getCurrentIndex()) {
							aIndex.setCategorySelected(categoryItem.getCategory(), false);
						}
						for (RestoreCategory categoryItem : restoreCategories) {
							if(categoryItem.isSupported()){
								categoryItem.setSelected(false);
							}
						}
						restoreAdapter.updateData(restoreCategories);
						result = false;
						break;
					default:
						result = myMenu.menuItemSelected(this, item);
				}
			} else {
				switch (item.getItemId()) {
					case 5:
						result = false;
						break;
					case 6:
						result = false;
						break;
					default:
						result = myMenu.menuItemSelected(this, item);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error selecting menu", e);
			new DisplayUnexpectedError(context);
			result = false;
		}
		return result;
	}

	private class RestoreAdapter extends ArrayAdapter<RestoreCategory> {
		public RestoreAdapter(Context context, int textViewResourceId, ArrayList<RestoreCategory> items) {
			super(context, textViewResourceId, items);
		}
		
		/**
		 * The adapter was built over the same restoreCategories list, and ArrayAdapter.clear
		 * empties that backing list. The clone keeps the items so they can be added back, and
		 * without it the loop would find nothing to re-add and the list would end up empty.
		 */
		public void updateData(ArrayList<RestoreCategory> newData) {
			@SuppressWarnings("unchecked")
			ArrayList<RestoreCategory> data = (ArrayList<RestoreCategory>)newData.clone();
			this.clear();
			
			for(RestoreCategory thisItem : data) {
				this.add(thisItem);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RestoreCategory category = getItem(position);
			View v;
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (category.isSupported()) {
				logger.finest(category.getName() + " is supported");
				v = vi.inflate(R.layout.restore_list_row, null);
				CheckedTextView ctv = (CheckedTextView) v.findViewById(R.id.item_selected);
				ctv.setText(category.getName());
				ctv.setEnabled(true);
				ctv.setChecked(category.isSelected());
			} else {
				logger.finest(category.getName() + " is not supported");
				logger.finest("Category selected = " + category.isSelected());
				v = vi.inflate(R.layout.restore_list_row_unsupported, null);
				CheckedTextView ctv = (CheckedTextView) v.findViewById(R.id.item_selected);
				ctv.setEnabled(false);
				ctv.setChecked(false);
				TextView title = (TextView) v.findViewById(R.id.restore_title);
				title.setText(category.getName());
			}
			
			return v;
		}
	}

	private final class RestoreCategoryClicked implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				RestoreCategory rc = (RestoreCategory) parent.getItemAtPosition(position);
				// Clicks on unsupported rows are ignored; a supported row flips its own flag and
				// copies the new value into the current index, which holds the selection.
				if (rc.isSupported()) {
					rc.setSelected(!rc.isSelected());
					operationContext.getCurrentIndex().setCategorySelected(rc.getCategory(), rc.isSelected());
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error during restore cateogry selection", e);
				new DisplayUnexpectedError(context);
			}
		}
	}
}
