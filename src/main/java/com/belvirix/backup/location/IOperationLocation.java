/*
 * Contract for one backup storage location: reporting state, capacity and free space, checking
 * credentials, listing, filtering and removing backup entries, and creating image reader and
 * writer builders. It also declares session start and end hooks and begin, initialise and complete
 * hooks for backups and restores.
 */
package com.belvirix.backup.location;

import android.content.Context;

import com.belvirix.android.configuration.ConfigSource;
import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.engine.IImageWriterBuilder;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.util.Predicate;

import java.util.List;

public interface IOperationLocation {
	boolean isEnabled();
	
	boolean isConfigurable();
	
	boolean isConfigured();
	
	/**
	 * Takes a Context, so the answer can depend on device state; GuiceOperationLocationManager
	 * relies on it to choose default and available locations.
	 */
	boolean isAvailable(Context context);
	
	boolean isFull(Context context);
	
	boolean requiresNetwork();
	
	long getFreeSpace(Context context) throws OperationLocationException;
	
	boolean isReadOnly();
	
	boolean authenticateCredentials(String userId, String password, String host, String portNumber, String folderName) throws OperationLocationException;
	
	void beginBackup(ImageFileInfo imageFileInfo) throws OperationLocationException;
	
	void beginRestore(ImageFileInfo imageFileInfo) throws OperationLocationException;
	
	/**
	 * DefaultPurgeStrategy calls this before listing entries, but only for Dropbox locations.
	 */
	void beginSession() throws OperationLocationException;
	
	void initialiseBackup(ImageFileInfo imageFileInfo) throws OperationLocationException;
	
	void initialiseRestore(ImageFileInfo imageFileInfo) throws OperationLocationException;
	
	void backupComplete(ImageFileInfo imageFileInfo, OperationResult.Status status) throws OperationLocationException;
	
	void restoreComplete(ImageFileInfo imageFileInfo, OperationResult.Status status) throws OperationLocationException;
	
	void endSession() throws OperationLocationException;
	
	boolean isValidEntry(ImageFileInfo entry);
	
	List<ImageFileInfo> getAllEntries() throws OperationLocationException;
	
	/**
	 * DefaultPurgeStrategy sorts the returned list in place, so the result it receives must be
	 * mutable.
	 */
	List<ImageFileInfo> getEntries(Predicate<ImageFileInfo> filter) throws OperationLocationException;
	
	boolean checkPassword(ImageFileInfo imageFileInfo, byte[] salt, String password) throws OperationLocationException;
	
	void removeEntry(ImageFileInfo entry) throws OperationLocationException;
	
	void removeFailedEntry(ImageFileInfo entry) throws OperationLocationException;
	
	boolean registerNewUser(Object... userInfo) throws OperationLocationException;
	
	/**
	 * Used as the key in the location manager's maps and when choosing the default location.
	 */
	OperationLocationType getType();
	
	ConfigSource getConfigSource();
	
	IImageReaderBuilder createImageReaderBuilder();
	
	IImageWriterBuilder createImageWriterBuilder();
}
