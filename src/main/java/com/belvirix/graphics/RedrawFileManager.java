/*
 * Maps each button-image and background name in the Filename enum to a fixed path inside the
 * application's data directory, built once in the constructor from the package's ApplicationInfo.
 * Callers look up a path with getFilePath and turn it into a Drawable with getImage. The two
 * existence checks report whether every image for one orientation is on disk, and
 * deleteAllLocaleFiles removes the twelve button images but keeps both backgrounds. All paths are
 * final, so an instance stays tied to the data directory read when it was built.
 */
package com.belvirix.graphics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.logging.Logger;

/**
 * A file manager for all things related to redrawing of the screen.
 */
public class RedrawFileManager {
	
	/** The logger */	
	private static Logger logger = Logger.getLogger(RedrawFileManager.class.getName());
	
	/**
	 * Each constant's name is also the file name used in the constructor, so portraitBackupOut
	 * resolves to dataDir + "/portraitBackupOut"; a new constant needs a matching field,
	 * constructor line and getFilePath branch, or getFilePath returns null for it.
	 */
	public enum Filename {
		portraitBackground,
		portraitBackupOut,
		portraitBackupOver,
		portraitRestoreOut,
		portraitRestoreOver,
		portraitScheduleOut,
		portraitScheduleOver,
		landscapeBackground,
		landscapeBackupOut,
		landscapeBackupOver,
		landscapeRestoreOut,
		landscapeRestoreOver,
		landscapeScheduleOut,
		landscapeScheduleOver
	};
	
	/**
	 * Absolute paths, one per Filename constant, set only in the constructor.
	 */
	private final String portraitBackground;
	private final String portraitBackupOut;
	private final String portraitBackupOver;
	private final String portraitRestoreOut;
	private final String portraitRestoreOver;
	private final String portraitScheduleOut;
	private final String portraitScheduleOver;
	private final String landscapeBackground;
	private final String landscapeBackupOut;
	private final String landscapeBackupOver;
	private final String landscapeRestoreOut;
	private final String landscapeRestoreOver;
	private final String landscapeScheduleOut;
	private final String landscapeScheduleOver;	

	/**
	 * Create a new RedrawFileManager
	 * @param context The application's context
	 * @throws NameNotFoundException If the package is not found
	 */	
	public RedrawFileManager(Context context) throws NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		// Flag 0 asks for no extra metadata; an unknown package name raises NameNotFoundException,
		// which the constructor passes to its caller.
		ApplicationInfo appInfo = 
			pm.getApplicationInfo(context.getPackageName(), 0);
				
		// The trailing slash supplies the separator, so each field below is the directory plus a
		// bare file name.
		String sharedFolder = appInfo.dataDir + "/";
		
		portraitBackground = sharedFolder + "portraitBackground";
		portraitBackupOut = sharedFolder + "portraitBackupOut";
		portraitBackupOver = sharedFolder + "portraitBackupOver";
		portraitRestoreOut = sharedFolder + "portraitRestoreOut";
		portraitRestoreOver = sharedFolder + "portraitRestoreOver";
		portraitScheduleOut = sharedFolder + "portraitScheduleOut";
		portraitScheduleOver = sharedFolder + "portraitScheduleOver";
		landscapeBackground = sharedFolder + "landscapeBackground";
		landscapeBackupOut = sharedFolder + "landscapeBackupOut";
		landscapeBackupOver = sharedFolder + "landscapeBackupOver";
		landscapeRestoreOut = sharedFolder + "landscapeRestoreOut";
		landscapeRestoreOver = sharedFolder + "landscapeRestoreOver";
		landscapeScheduleOut = sharedFolder + "landscapeScheduleOut";	
		landscapeScheduleOver = sharedFolder + "landscapeScheduleOver";			
	}
	
	/**
	 * Transform a file into a drawable 
	 * @param path The path of the file
	 * @return The drawable object
	 */
	public Drawable getImage(String path) {
		// Decodes the file at the given path on each call; nothing is cached, so every button
		// state and background read goes back to disk.
		return Drawable.createFromPath(path);
	}
	
    /**
     * Get a file path based on a filename enumeration
     * @param filename The filename
     * @return The file path
     */
	public String getFilePath(Filename filename) {
		// Enum constants are singletons, so == is enough here; a null argument matches no branch
		// and falls through to null.
		return filename == Filename.portraitBackground ? portraitBackground :
			filename == Filename.portraitBackupOut ? portraitBackupOut :
			filename == Filename.portraitBackupOver ? portraitBackupOver :
			filename == Filename.portraitRestoreOut ? portraitRestoreOut :
			filename == Filename.portraitRestoreOver ? portraitRestoreOver :
			filename == Filename.portraitScheduleOut ? portraitScheduleOut :
			filename == Filename.portraitScheduleOver ? portraitScheduleOver :
			filename == Filename.landscapeBackground ? landscapeBackground :
			filename == Filename.landscapeBackupOut ? landscapeBackupOut :
			filename == Filename.landscapeBackupOver ? landscapeBackupOver :
			filename == Filename.landscapeRestoreOut ? landscapeRestoreOut :
			filename == Filename.landscapeRestoreOver ? landscapeRestoreOver :
			filename == Filename.landscapeScheduleOut ? landscapeScheduleOut :
			filename == Filename.landscapeScheduleOver ? landscapeScheduleOver
			: null;
	}
	
	/**
	 * Check if all portrait files exist
	 * @return True if all files exist
	 * @throws SecurityException If there is a security exception due to permissions
	 */
	public boolean doAllPortraitFilesExist()
		throws SecurityException {
		
		// Each check runs only when the file before it exists, so the first missing file ends the
		// search and the rest are never touched.
		boolean all = true;
		
		File file = new File(portraitBackground);
		if(!file.exists()) {
			all = false;
		} else {
			file = new File(portraitBackupOut);
			if(!file.exists()) {
				all = false;
			} else {
				file = new File(portraitBackupOver);
				if(!file.exists()) {
					all = false;
				} else {
					file = new File(portraitRestoreOut);
					if(!file.exists()) {
						all = false;
					} else {
						file = new File(portraitRestoreOver);
						if(!file.exists()) {
							all = false;
						} else {
							file = new File(portraitScheduleOut);
							if(!file.exists()) {
								all = false;
							} else {								
								file = new File(portraitScheduleOver);
								if(!file.exists()) {
									all = false;
								}
							}
						}
					}
				}
			}
		}
			
		// With portraitBackground and portraitBackupOut present but portraitBackupOver absent, the
		// third check sets all to false and the result is false.
		return all;
	}
	
	/**
	 * Check if all landscape files exist
	 * @return True if all files exist
	 * @throws SecurityException If there is a security exception due to permissions
	 */
	public boolean doAllLandscapeFilesExist()
		throws SecurityException {
		
		// Same order and short-circuit as the portrait check, over the seven landscape paths.
		boolean all = true;
		
		File file = new File(landscapeBackground);
		if(!file.exists()) {
			all = false;
		} else {
			file = new File(landscapeBackupOut);
			if(!file.exists()) {
				all = false;
			} else {
				file = new File(landscapeBackupOver);
				if(!file.exists()) {
					all = false;
				} else {
					file = new File(landscapeRestoreOut);
					if(!file.exists()) {
						all = false;
					} else {
						file = new File(landscapeRestoreOver);
						if(!file.exists()) {
							all = false;
						} else {
							file = new File(landscapeScheduleOut);
							if(!file.exists()) {
								all = false;
							} else {								
								file = new File(landscapeScheduleOver);
								if(!file.exists()) {
									all = false;
								}	
							}
						}
					}
				}
			}
		}
			
		// True only when all seven landscape files exist.
		return all;
	}
	
	/**
	 * Remove all graphic files that depend on an application's locale
	 * @throws SecurityException If there is a security exception due to permission issues
	 */
	public void deleteAllLocaleFiles() throws SecurityException {
		// Logged at FINEST, so it is invisible under the default logging level.
		logger.finest("Deleting all locale files");
		
		// Both background files are left out, so a later existence check can still find them after
		// this runs.
		File file = new File(portraitBackupOut);
		// The exists test avoids deleting a file that is not there; the boolean returned by delete
		// is not checked.
		if(file.exists()) {
			file.delete();
		}

		file = new File(portraitBackupOver);
		if(file.exists()) {
			file.delete();
		}
		
		file = new File(portraitRestoreOut);
		if(file.exists()) {
			file.delete();
		}

		file = new File(portraitRestoreOver);
		if(file.exists()) {
			file.delete();
		}
		
		file = new File(portraitScheduleOut);
		if(file.exists()) {
			file.delete();
		}

		file = new File(portraitScheduleOver);
		if(file.exists()) {
			file.delete();
		}
		
		// The landscape images are removed in the same call as the portrait ones, whatever the
		// current orientation.
		file = new File(landscapeBackupOut);
		if(file.exists()) {
			file.delete();
		}

		file = new File(landscapeBackupOver);
		if(file.exists()) {
			file.delete();
		}
		
		file = new File(landscapeRestoreOut);
		if(file.exists()) {
			file.delete();
		}

		file = new File(landscapeRestoreOver);
		if(file.exists()) {
			file.delete();
		}
		
		file = new File(landscapeScheduleOut);
		if(file.exists()) {
			file.delete();
		}
		// Last of the twelve button images; after this, both existence checks return false until
		// the buttons are redrawn.
		file = new File(landscapeScheduleOver);
		if(file.exists()) {
			file.delete();
		}		
	}
}
