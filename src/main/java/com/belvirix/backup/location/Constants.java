/*
 * Shared constants: backup file extension, MIME type, folder names, and the online span size.
 */
package com.belvirix.backup.location;

public class Constants {
	public static final String FILE_EXTENTION = ".sbf";

	public static final String SPRITE_BACKUP_MIME_TYPE = "application/vnd.belvirix.backup.android";

	public static final String ONLINE_FOLDER_NAME = "Sprite Backup";

	public static final String SPRITE_FOLDER_ON_STORAGE_NAME = "Backup Folder";

	public static final String[] OTHER_BACKUP_FOLDER_NAMES = {
		"SpriteBackup", 
		"LinkBackup",
	};
	
	/**
	 * Evaluates to 52,428,800 bytes (50 MiB); the int arithmetic fits without overflow before
	 * widening to long.
	 */
	public static final long ONLINE_SPAN_SIZE = 50 * 1024 * 1024;
}
