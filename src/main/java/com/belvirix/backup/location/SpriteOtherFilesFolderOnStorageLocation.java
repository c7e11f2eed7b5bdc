/*
 * Resolves the sprite folder under the SD card directory when the path server reports a card
 * available, and under internal storage otherwise. The location is returned either as a File or as
 * an absolute path string.
 */
package com.belvirix.backup.location;

import android.content.Context;

import com.belvirix.android.io.IPathServer;

import java.io.File;

public class SpriteOtherFilesFolderOnStorageLocation
{
	public static File getSpriteOnStorageFolder(Context context, IPathServer pathServer) {
		File filePath = null;
		
		if (pathServer.isSdCardAvailable(context)) {
	  		filePath = new File(pathServer.getSdCardDirectory(context), Constants.SPRITE_FOLDER_ON_STORAGE_NAME);
	  	} else {
			filePath = new File(pathServer.getInternalStorageDirectory(context), Constants.SPRITE_FOLDER_ON_STORAGE_NAME);
	  	}
		
		return filePath;
	}
	
	public static String getSpriteFolderOnStoragePath(Context context, IPathServer pathServer) {
		String filePathString = null;
		
		if (pathServer.isSdCardAvailable(context)) {
	  		// Gives the same location as the File variant but as text, joining the absolute
	  		// directory path and the folder name with a literal slash.
	  		filePathString = pathServer.getSdCardDirectory(context).getAbsolutePath() + "/" + Constants.SPRITE_FOLDER_ON_STORAGE_NAME;
	  	} else {
			filePathString = pathServer.getInternalStorageDirectory(context).getAbsolutePath() + "/" + Constants.SPRITE_FOLDER_ON_STORAGE_NAME;
	  	}
		
		return filePathString;
	}
}
