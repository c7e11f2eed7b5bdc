package com.belvirix.graphics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvirix.backup.R;
import com.belvirix.graphics.RedrawFileManager.Filename;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages all functions related to the redrawing of screen graphics.
 * 
 * <i>
 * <b>Thread Safety:</b>
 * This class is not thread-safe
 * </i>
 * 
 */
public class RedrawManager {

	/** The logger */	
	private static Logger logger = Logger.getLogger(RedrawManager.class.getName());
	
	/** The file manager */
	RedrawFileManager fileManager;
	
	/** The image factory */
	ImageFactory imageFactory;

	/** The application context */
	private Context context;

	/**
	 * Create a new RedrawManager
	 * @param context The application's context
	 * @param windowManager The window manager
	 * @throws NameNotFoundException If a package name is not found
	 */	
	public RedrawManager(Context context, WindowManager windowManager) throws NameNotFoundException {
		// The context is kept for preferences, resources, the window service and for rebuilding
		// the file manager in deleteExistingFiles.
		this.context = context;
		fileManager = new RedrawFileManager(context);
		imageFactory = new ImageFactory(context, windowManager);
	}
	
	/**
	 * Check if a redraw is required
	 * @return True if redraw is required
	 * @throws SecurityException If a security exception occurs due to permission issues 
	 */
	public boolean redrawRequired() throws SecurityException {
		boolean redraw = false;
		// hasLanguageChanged stores the new country before returning true, so it reports a given
		// change only once. A second call in a row returns false.
		if(hasLanguageChanged()) {
			
			logger.finest("New language detected");
			
			// New language, delete old language files
			deleteExistingFiles();
			// Returns true without checking files, because the locale files of both orientations
			// were just removed and the buttons must be redrawn whichever orientation is current.
			redraw = true;
		} else {
			// Rotation 0 is treated as portrait. Every other rotation value counts as landscape,
			// here and in every other orientation check of this class.
			if(getScreenOrientation() == Surface.ROTATION_0) {
				logger.finest("Checking if portrait files exist");
				if(fileManager.doAllPortraitFilesExist()) {
					logger.finest("Yes");
					redraw = false;
				} else {
					logger.info("No");
					redraw = true;
				}
			} else {
				logger.finest("Checking if landscape files exist");
				if(fileManager.doAllLandscapeFilesExist()) {
					logger.finest("Yes");
					redraw = false;
				} else {
					logger.info("No");
					redraw = true;
				}
			}
		}

		return redraw;
	}
	
	/** 
	 * Get a state list drawable for the backup button
	 * @return The StateListDrawable
	 */
	public StateListDrawable getBackupStateListDrawable() {
		StateListDrawable stateImage = new StateListDrawable();
		
		
		if(this.getScreenOrientation() == Surface.ROTATION_0) {
			// StateListDrawable uses the first state set that matches. Focused and pressed must
			// therefore be added before enabled, or the Over image would never be shown.
			stateImage.addState(new int[] {android.R.attr.state_focused}, 
					getImage(fileManager.getFilePath(Filename.portraitBackupOver)));
			stateImage.addState(new int[] {android.R.attr.state_pressed}, 
					getImage(fileManager.getFilePath(Filename.portraitBackupOver)));		
			stateImage.addState(new int[] {android.R.attr.state_enabled}, 
					getImage(fileManager.getFilePath(Filename.portraitBackupOut)));
		} else {
			stateImage.addState(new int[] {android.R.attr.state_focused}, 
					getImage(fileManager.getFilePath(Filename.landscapeBackupOver)));
			stateImage.addState(new int[] {android.R.attr.state_pressed}, 
					getImage(fileManager.getFilePath(Filename.landscapeBackupOver)));		
			stateImage.addState(new int[] {android.R.attr.state_enabled}, 
					getImage(fileManager.getFilePath(Filename.landscapeBackupOut)));
		}
		
		return stateImage;
	}
	

	/** 
	 * Get a state list drawable for the restore button
	 * @return The StateListDrawable
	 */	
	public StateListDrawable getRestoreStateListDrawable() {
		StateListDrawable stateImage = new StateListDrawable();
		
		if(this.getScreenOrientation() == Surface.ROTATION_0) {
			stateImage.addState(new int[] {android.R.attr.state_focused}, 
					getImage(fileManager.getFilePath(Filename.portraitRestoreOver)));
			stateImage.addState(new int[] {android.R.attr.state_pressed}, 
					getImage(fileManager.getFilePath(Filename.portraitRestoreOver)));		
			stateImage.addState(new int[] {android.R.attr.state_enabled}, 
					getImage(fileManager.getFilePath(Filename.portraitRestoreOut)));
		} else {
			stateImage.addState(new int[] {android.R.attr.state_focused}, 
					getImage(fileManager.getFilePath(Filename.landscapeRestoreOver)));
			stateImage.addState(new int[] {android.R.attr.state_pressed}, 
					getImage(fileManager.getFilePath(Filename.landscapeRestoreOver)));		
			stateImage.addState(new int[] {android.R.attr.state_enabled}, 
					getImage(fileManager.getFilePath(Filename.landscapeRestoreOut)));
		}
		
		return stateImage;
	}

	/** 
	 * Get a state list drawable for the schedule button
	 * @return The StateListDrawable
	 */
	public StateListDrawable getScheduleStateListDrawable() {
		StateListDrawable stateImage = new StateListDrawable();
		if(this.getScreenOrientation() == Surface.ROTATION_0) {
			stateImage.addState(new int[] {android.R.attr.state_focused}, 
					getImage(fileManager.getFilePath(Filename.portraitScheduleOver)));
			stateImage.addState(new int[] {android.R.attr.state_pressed}, 
					getImage(fileManager.getFilePath(Filename.portraitScheduleOver)));		
			stateImage.addState(new int[] {android.R.attr.state_enabled}, 
					getImage(fileManager.getFilePath(Filename.portraitScheduleOut)));
		} else {
			stateImage.addState(new int[] {android.R.attr.state_focused}, 
					getImage(fileManager.getFilePath(Filename.landscapeScheduleOver)));
			stateImage.addState(new int[] {android.R.attr.state_pressed}, 
					getImage(fileManager.getFilePath(Filename.landscapeScheduleOver)));		
			stateImage.addState(new int[] {android.R.attr.state_enabled}, 
					getImage(fileManager.getFilePath(Filename.landscapeScheduleOut)));
		}
		
		return stateImage;
	}
	
	/**
	 * Transform a file into a drawable 
	 * @param path The path of the file
	 * @return The drawable object
	 */
	private Drawable getImage(String path) {
		return fileManager.getImage(path);
	}
	
	/**
	 * Redraw all buttons
	 * @param backupName
	 * @param restoreName
	 * @param scheduleName
	 * @throws OutOfMemoryError When a bitmap could not be created
	 * @throws FileNotFoundException When one of the button image files could not be opened
	 * @throws IOException If there is a problem with creating the image files  
	 */
	public void redrawButtons(String backupName, String restoreName, String scheduleName) 
			throws OutOfMemoryError, FileNotFoundException, IOException {
		// Only the current orientation's buttons are drawn. The other set is drawn later, when
		// redrawRequired finds its files missing while that orientation is current.
		if(this.getScreenOrientation() == Surface.ROTATION_0) {
			redrawPortraitButtons(backupName, restoreName, scheduleName);
		} else {
			redrawLandscapeButtons(backupName, restoreName, scheduleName);
		}
	}
		
	/**
	 * Redraw all portrait buttons
	 * @param backupName
	 * @param restoreName
	 * @param scheduleName
	 * @throws OutOfMemoryError When a bitmap could not be created
	 * @throws FileNotFoundException When one of the button image files could not be opened
	 * @throws IOException If there is a problem with creating the image files
	 */
	private void redrawPortraitButtons(String backupName, String restoreName, String scheduleName) 
			throws OutOfMemoryError, FileNotFoundException, IOException {

		logger.finest("Redraw portrait buttons");
		
		// Get the maximum font size
		int fontSize = getMaxFontSize();		
	
		// One font size serves all three buttons. getMaxFontSize measures the three resource
		// strings, not the names passed to this method.
		imageFactory.createOutImage(
				fileManager.getFilePath(Filename.portraitBackupOut), 				
			backupName, fontSize, 1);
		imageFactory.createOverImage(
				fileManager.getFilePath(Filename.portraitBackupOver), 
			backupName, fontSize, 1);
	
		imageFactory.createOutImage(
				fileManager.getFilePath(Filename.portraitRestoreOut), 
			restoreName, fontSize, 2);
		imageFactory.createOverImage(
				fileManager.getFilePath(Filename.portraitRestoreOver), 
			restoreName, fontSize, 2);
	
		imageFactory.createOutImage(
				fileManager.getFilePath(Filename.portraitScheduleOut), 
			scheduleName, fontSize, 3);
		imageFactory.createOverImage(
				fileManager.getFilePath(Filename.portraitScheduleOver), 
			scheduleName, fontSize, 3);			
	}
	
	/**
	 * Redraw all landscape buttons
	 * @param backupName
	 * @param restoreName
	 * @param scheduleName
	 * @throws OutOfMemoryError When a bitmap could not be created
	 * @throws FileNotFoundException When one of the button image files could not be opened
	 * @throws IOException If there is a problem with creating the image files
	 */	
	private void redrawLandscapeButtons(String backupName, String restoreName, String scheduleName) 
		throws OutOfMemoryError, FileNotFoundException, IOException {

		logger.finest("Redraw landscape buttons");
		
		// Get the maximum font size
		int fontSize = getMaxFontSize();		
	
		imageFactory.createOutImage(
				fileManager.getFilePath(Filename.landscapeBackupOut), 
			backupName, fontSize, 1);
		imageFactory.createOverImage(
				fileManager.getFilePath(Filename.landscapeBackupOver), 
			backupName, fontSize, 1);
		
		imageFactory.createOutImage(
				fileManager.getFilePath(Filename.landscapeRestoreOut), 
			restoreName, fontSize, 2);		
		imageFactory.createOverImage(
				fileManager.getFilePath(Filename.landscapeRestoreOver), 
			restoreName, fontSize, 2);			
		
		imageFactory.createOutImage(
				fileManager.getFilePath(Filename.landscapeScheduleOut), 
			scheduleName, fontSize, 3);		
		imageFactory.createOverImage(
				fileManager.getFilePath(Filename.landscapeScheduleOver), 
			scheduleName, fontSize, 3);			
	}
	
	/**
	 * Redraw the application background (both portrait and landscape)
	 * @throws IOException If an IO exception occurs while saving the image files
	 */
	public void redrawBackground() throws IOException {
		// Both backgrounds are drawn whatever the current orientation. The flag is true for the
		// portrait file and false for the landscape file.
		imageFactory.createBackground(false, 
				fileManager.getFilePath(Filename.landscapeBackground));
		imageFactory.createBackground(true, 
				fileManager.getFilePath(Filename.portraitBackground));
	}
	
	/**
	 * Set the background drawable on an image view 
	 * @param imageView
	 */
	public void setBackground(ImageView imageView) {
		if(getScreenOrientation() == Surface.ROTATION_0) {
			// The drawable is null when the background file is absent, as createFromPath returns
			// null for a file it cannot decode.
			imageView.setBackgroundDrawable(fileManager.getImage(
					fileManager.getFilePath(Filename.portraitBackground)));
		} else {
			imageView.setBackgroundDrawable(fileManager.getImage(
					fileManager.getFilePath(Filename.landscapeBackground)));
		}
	}
	
	/**
	 * Delete all existing files
	 * @return True if files were removed successfully
	 * @throws SecurityException If there is a security exception due to permissions
	 */
	private boolean deleteExistingFiles() throws SecurityException {		
		boolean deleted = true;
		
		try {
			// Replaces the field with a fresh manager before deleting. If the package lookup
			// fails, the old manager stays, no file is deleted and false is returned.
			fileManager = new RedrawFileManager(context);
			fileManager.deleteAllLocaleFiles();
		} catch (NameNotFoundException e) {
			logger.log(Level.SEVERE, "Could not remove old graphics files", e);
			deleted = false;
		}
		
		return deleted;
	}
	
	/**
	 * Get the button size
	 * @return The button size
	 */
	public Dimension getButtonSize() {
		return imageFactory.getButtonSize();
	}
	
	/**
	 * Get the biggest font to fit all buttons text
	 * @return The font size to use
	 */
	public int getMaxFontSize() {
		
		String[] names = new String[3];
		// These strings come from resources for the current locale, which is why the font size
		// follows a language change.
		names[0] = context.getResources().getString(R.string.home_backup_name);
		names[1] = context.getResources().getString(R.string.home_restore_name);
		names[2] = context.getResources().getString(R.string.home_schedule_name);
		
		return imageFactory.getTextFontSize(names);
	}
		
	/**
	 * Get the screen orientation
	 * @return The screen orientation
	 */
	private int getScreenOrientation(){
		// Reads the display on each call rather than caching, so every method sees the orientation
		// at the moment it runs.
		Display display = ((WindowManager) 
				context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getOrientation();
	}		
	
	/**
	 * Determine if the users language has changed
	 * @return True if the user has a new language
	 */
	private boolean hasLanguageChanged() {
		boolean changed = true;

		// Both the country and the language of the default locale are compared, so a language
		// switch that keeps the same country is also detected.
		String country = Locale.getDefault().getISO3Country();
		String language = Locale.getDefault().getLanguage();
		SharedPreferences preferences = 
			context.getSharedPreferences("belvirix.backup", 
				Context.MODE_PRIVATE);
		
		if(country.equals(this.getCountryCode()) 
				&& language.equals(preferences.getString("language", ""))) {
			changed = false;
		} else {
			this.setCountryCode(country);
			preferences.edit().putString("language", language).commit();
		}
		
		return changed;
	}
	
	/**
	 * Get the last known country code
	 * @return The country code
	 */
	private String getCountryCode() {
		// The preferences file name and the "country" key must match those in setCountryCode, or
		// every check reports a language change.
		SharedPreferences preferences = 
			context.getSharedPreferences("belvirix.backup", 
				Context.MODE_PRIVATE);
				
		return preferences.getString("country", "");
	}

	/**
	 * Store the country code
	 * @param country The country code
	 */
	private void setCountryCode(String country) {
		SharedPreferences preferences = 
			context.getSharedPreferences("belvirix.backup", 
				Context.MODE_PRIVATE);
				
		Editor editor = preferences.edit();
		editor.putString("country", country);
		// commit() writes synchronously, so the stored code is in place before hasLanguageChanged
		// returns.
		editor.commit();
	}	
}
