/*
 * Contract for driving a backup or restore session. A caller builds or loads an Index through
 * IIndexComplete callbacks, chooses an operation type and location, initialises with the chosen
 * image file, and then starts the operation with progress and completion events. It also offers
 * state queries, cancellation, listener re-registration, wakelock control and a countdown for
 * waiting on the network.
 */
package com.belvirix.operationcontext;

import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.IOperationLocationComplete;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationException;

public interface IOperationContext 
{
	/**
	 * Index methods report their outcome through the callback rather than a return value;
	 * buildAndMergeIndex also takes an existing Index to merge with.
	 */
	void buildIndex(IIndexComplete indexComplete) throws Exception;
	void loadIndex(IIndexComplete indexComplete) throws Exception;	
	void buildAndLoadIndex(IIndexComplete indexComplete) throws Exception;
	OperationState getCurrentState();
	OperationType getCurrentOperationType();
	void operationChoosen(OperationType operationType);
	void initialiseBackup(final ImageFileInfo imageFileInfo) throws OperationLocationException;
	void initialiseRestore(final ImageFileInfo imageFileInfo) throws OperationLocationException;
	void startBackup(OperationProgressEvent progressEvent,
					OperationCompleteEvent completeEvent) throws Exception;
	/**
	 * The encrypted start methods come in two overloaded forms: a raw key with associated data, or
	 * a salt with a password.
	 */
	void startBackupWithEncryption(byte[] associatedData, byte[] key,
			OperationProgressEvent progressEvent,
			OperationCompleteEvent completeEvent) throws Exception;
	void startRestore(OperationProgressEvent progressEvent,
					OperationCompleteEvent completeEvent) throws Exception;
	void startRestoreWithEncryption(byte[] associatedData, byte[] key,
			OperationProgressEvent progressEvent,
			OperationCompleteEvent completeEvent) throws Exception;
	Index getCurrentIndex();
	boolean isInitialised();
	boolean isIndexAvailable();
	void cancelCurrentSetting();
	void cancelOperation(String status);
	/**
	 * Progress and completion listeners can be replaced or removed here, apart from the ones
	 * passed to a start method.
	 */
	void registerOnProgress(OperationProgressEvent progressEvent);
	void registerOperationComplete(OperationCompleteEvent completeEvent);
	void unregisterOnProgress();
	void unregisterOperationComplete();
	boolean isWakelockHeld();
	void createWakelock();
	void releaseWakelock();
	ImageFileInfo getCurrentImageFileInfo();
	boolean isLocationAvailable();
	Category getCurrentCategory();
	boolean isIndexing();
	boolean isCancelling();
	boolean inProgress();
	/**
	 * Setter and getter for the remaining connection wait time, next to a flag that cancels the
	 * wait for the network.
	 */
	void setConnectionWaitTimeRemaining(int time);
	int getConnectionWaitTimeRemaining();
	void setCancelWaitingForNetwork(boolean value);
	boolean isLocationChoosen();
	/**
	 * Choosing a location can throw OperationLocationException and reports completion through the
	 * given callback, as purgeLocation does.
	 */
	void locationChoosen(IOperationLocation location, IOperationLocationComplete complete) throws OperationLocationException;
	IOperationLocation getCurrentLocation();
	void purgeLocation(int retentionCount, IOperationLocationComplete complete);
	boolean isComplete();
	void registerIndexCompleteEvent(IIndexComplete indexComplete);
	OperationResult getLastOperationResult();
	void buildAndMergeIndex(IIndexComplete indexComplete, Index mergeWith)
			throws Exception;
	void startBackupWithEncryption(byte[] salt, String password, OperationProgressEvent progressEvent,
			OperationCompleteEvent completeEvent) throws Exception; 
	void startRestoreWithEncryption(byte[] salt, String password, OperationProgressEvent progressEvent,
			OperationCompleteEvent completeEvent) throws Exception;
	void setPassword(String password);
	String getPassword();
	String toString();
}
