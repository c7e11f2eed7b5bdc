/*
 * Describes a location of type Mozy whose methods all return fixed answers: it reports itself
 * disabled, unavailable, unconfigured and without user registration, while still claiming to be
 * configurable and to need the network. The begin, initialise, complete and remove hooks and the
 * session calls do nothing. Reads return false or null. Only setRemotePath and getAuthUrl react to
 * a call, and both throw. Because no method touches any field, calls may come in any order and
 * leave nothing behind.
 */
package com.belvirix.backup.location.mozy;

import android.content.Context;

import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.engine.IImageWriterBuilder;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.android.configuration.ConfigSource;
import com.belvirix.util.Predicate;

import java.util.List;

public class OperationLocationMozy implements IOperationLocation {
	@Override
	public OperationLocationType getType() {
		return OperationLocationType.Mozy;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
	
	@Override
	public boolean isAvailable(Context context) {
		return false;
	}

	@Override
	public boolean hasRegisterUser() {
		return false;
	}

	@Override
	public boolean isConfigurable() {
		// Returns true even though isConfigured returns false and getConfigSource returns null, so
		// a caller that offers configuration gets no ConfigSource to work with.
		return true;
	}
	
	@Override
	public boolean isConfigured() {
		return false;
	}

	@Override
	public ConfigSource getConfigSource() {
		return null;
	}

	@Override
	public void initialiseBackup(ImageFileInfo imageFileInfo)
			throws OperationLocationException {
	}

	@Override
	public IImageReaderBuilder createImageReaderBuilder() {
		return null;
	}

	@Override
	public boolean isValidEntry(ImageFileInfo imageFileInfo) {
		return false;
	}

	@Override
	public void initialiseRestore(ImageFileInfo imageFileInfo)
			throws OperationLocationException {
	}

	@Override
	public boolean checkPassword(ImageFileInfo imageFileInfo, byte[] salt,
			String password) throws OperationLocationException {
		return false;
	}

	@Override
	public void backupComplete(ImageFileInfo imageFileInfo, OperationResult.Status status)
			throws OperationLocationException {
	}

	@Override
	public void restoreComplete(ImageFileInfo imageFileInfo, OperationResult.Status status)
			throws OperationLocationException {
	}

	@Override
	public void removeFailedEntry(ImageFileInfo imageFileInfo)
			throws OperationLocationException {
	}

	@Override
	public void removeEntry(ImageFileInfo selectedImage)
			throws OperationLocationException {
	}

	@Override
	public void setRemotePath(String remotePath)
			throws OperationLocationException {
		// Throws the declared checked exception for any path, including null, so callers of
		// setRemotePath must handle it here.
		throw new OperationLocationException("Remote paths are not supported for this location");
	}
	
	@Override
	public void beginSession() throws OperationLocationException
	{
	}

	@Override
	public List<ImageFileInfo> getAllEntries() throws OperationLocationException {
		// Returns null rather than an empty list, so callers iterating the result must check for
		// null first.
		return null;
	}

	@Override
	public List<ImageFileInfo> getEntries(Predicate<ImageFileInfo> filter)
			throws OperationLocationException {
		return null;
	}
	
	@Override
	public boolean requiresNetwork() {
		// Returns true although isAvailable always returns false.
		return true;
	}	
	
	@Override
	public void endSession() throws OperationLocationException {
	}

	@Override
	public void beginBackup(ImageFileInfo imageFileInfo) throws OperationLocationException {
	}
	
	@Override
	public void beginRestore(ImageFileInfo imageFileInfo) throws OperationLocationException {
	}

	@Override
	public boolean registerNewUser(Object... params) throws OperationLocationException {
		return false;
	}

	@Override
	public IImageWriterBuilder createImageWriterBuilder() {
		return null;
	}

	@Override
	public boolean authenticateCredentials(String username, String password) throws OperationLocationException {
		return false;
	}

	@Override
	public String getAuthUrl() {
		// Throws an unchecked IllegalStateException rather than OperationLocationException, so a
		// caller is not forced to catch it.
		throw new IllegalStateException("Mozy does not require an auth URL");
	}
}
