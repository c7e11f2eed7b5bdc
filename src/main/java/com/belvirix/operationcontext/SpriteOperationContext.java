/*
 * Tracks one backup or restore session through a state machine kept in OperationCurrentState. An
 * operation type is chosen, a location opens its session asynchronously, and an image file entry
 * is initialised. An index is then built or loaded on an OperationAsyncTask, and the backup or
 * restore runs on another task. Each step checks the current state and throws
 * IllegalStateException when called out of order, while the inner event classes move the state
 * forward as tasks finish. The context also holds a wake lock, a password, a cancel reason and a
 * network-wait countdown for callers.
 */
package com.belvirix.operationcontext;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.os.PowerStateManager;
import com.belvirix.android.os.WakeLock;
import com.belvirix.backup.engine.ActionOperation;
import com.belvirix.backup.engine.IBackupOperation;
import com.belvirix.backup.engine.IEngineOperationFactory;
import com.belvirix.backup.engine.IIndexOperation;
import com.belvirix.backup.engine.IOperation;
import com.belvirix.backup.engine.IRestoreOperation;
import com.belvirix.backup.engine.OperationAsyncTask;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.engine.OperationProgressEventArgs;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.DefaultPurgeStrategy;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.IOperationLocationComplete;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.ImageFileInfoFilter;
import com.belvirix.backup.location.OperationLocationAction;
import com.belvirix.backup.location.OperationLocationAsyncHelper;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.util.Action;

import java.util.logging.Logger;

public class SpriteOperationContext implements IOperationContext
{
	/**
	 * Public reason string; whatever non-null reason reaches cancelOperation is stored and later
	 * attached to a cancelled result as the message of a Throwable.
	 */
	public static final String CANCEL_DEVICE_LOW_ON_SPACE = "device_low_space";

	/**
	 * Supplies the index, backup and restore operations that this context hands to
	 * OperationAsyncTask instances.
	 */
	private final IEngineOperationFactory engineOperationFactory;

	/**
	 * Holds the session data: state, operation type, location, image file entry, index, category,
	 * reader and writer builders and the running operation; reset() clears it between sessions.
	 */
	private OperationCurrentState current;

	/**
	 * Set by processIndex while an index operation runs, so registerIndexCompleteEvent can wrap
	 * the same operation; IndexOperationCompleteEvent clears it.
	 */
	private IIndexOperation currentIndexOperation;

	/**
	 * Latest task started for a location session, an index build or a purge; backup and restore
	 * tasks are created locally in processOperation and not kept here.
	 */
	private OperationAsyncTask operationAsyncTaskInProgress;

	/**
	 * Created afresh for each backup or restore in processOperation and null until then, so
	 * registerOnProgress and unregisterOnProgress rely on the INPROGRESS check to avoid a null
	 * wrapper.
	 */
	private OperationOperationProgressEvent onProgress;

	/**
	 * Same lifecycle as onProgress: built in processOperation, swapped into by
	 * registerOperationComplete and unregisterOperationComplete.
	 */
	private OperationOperationCompleteEvent onComplete;

	/**
	 * Set by the completion handler before the state moves to an end state, and readable through
	 * getLastOperationResult only once isComplete() is true.
	 */
	private OperationResult lastResult;

	private final Context context;

    /**
     * Non-null exactly while a lock obtained by createWakelock has not been released;
     * isWakelockHeld just tests for null.
     */
    private WakeLock wakeLock;

    private PowerStateManager powerStateManager;

    private final Logger logger;

    /**
     * Held for callers; the encrypted start methods take their password as an argument instead of
     * reading this field.
     */
    private String password;

    /**
     * Stored by cancelOperation and cleared by reset(); a non-null value replaces the exception on
     * a cancelled result.
     */
    private String reasonToCancel;
    
    /**
     * -1 is the value after reset() and before any wait time has been set.
     */
    private int connectionWaitTimeRemaining = -1;
    
    /**
     * While true, setConnectionWaitTimeRemaining ignores new values so the countdown keeps its
     * last value; reset() sets it back to false.
     */
    private boolean cancellingWaitForNetwork = false;
    
    /**
     * Constructor injection through Guice; the power state manager is kept only to create the wake
     * lock later.
     */
    @Inject
    public SpriteOperationContext(Context context, IEngineOperationFactory engineOperationFactory, PowerStateManager powerStateManager, Logger logger)
    {
    	this.context = context;
    	this.engineOperationFactory = engineOperationFactory;
    	this.powerStateManager = powerStateManager;
    	this.logger = logger;
    	
        // The state object must exist before reset() runs, because reset() calls current.reset().
        this.current = new OperationCurrentState();

        reset();
    }

    /**
     * Clears all per-session data: state, last result, callback wrappers, task references, cancel
     * reason and network-wait values. The wake lock and password are kept across sessions.
     */
    protected void reset()
    {
    	this.current.reset();
    	this.lastResult = null;
    	this.onComplete = null;
    	this.onProgress = null;
       	this.currentIndexOperation = null;
       	this.operationAsyncTaskInProgress = null;
       	this.cancellingWaitForNetwork = false;
       	this.connectionWaitTimeRemaining = -1;
       	this.reasonToCancel = null;
    }

    /*
     * Resets the context and records the chosen operation type in
     * OperationCurrentState, moving to the Begin state.
     */
	@Override
	public void operationChoosen(OperationType operation)
	{
		reset();

		this.current.setOperationType(operation);
		
		this.current.setState(OperationState.BEGIN);
	}

	/**
	 * Moves from BEGIN to LOCATION at once and then begins the location session on an async task.
	 * The location is stored only when the session succeeds; on failure or cancellation the state
	 * falls back to BEGIN so another location can be chosen.
	 */
	@Override
	public void locationChoosen(final IOperationLocation location, final IOperationLocationComplete operationComplete) throws OperationLocationException
	{
        /*
         * Ensure we're in the Begin state
         */
		if (this.current.getState() == OperationState.BEGIN)
		{
			// Setting LOCATION before the async start makes a second call during the session fail
			// the BEGIN check.
			this.current.setState(OperationState.LOCATION);
		} else
		{
			this.logger.severe("Current state " + this.current.getState() + " is not Begin");
			throw new IllegalStateException("Not in valid state Begin");
		}

        // Action the helper runs against the location it is given; it opens the location session.
        OperationLocationAction beginSessionAction = new OperationLocationAction() {
            @Override
            public void execute(IOperationLocation location) throws Exception {
                location.beginSession();
            }
        };

        // Wraps the caller's callback so the context state is updated before the caller is
        // notified.
        IOperationLocationComplete internalOperationComplete = new IOperationLocationComplete() {
            @Override
            public void complete() {
                // Until this runs, the state is already LOCATION but the new location has not been
                // stored in current.
                current.setLocation(location);
                operationComplete.complete();
            }

            @Override
            public void failed(Throwable failure) {
                current.setState(OperationState.BEGIN);
                operationComplete.failed(failure);
            }

            @Override
            public void cancelled() {
                current.setState(OperationState.BEGIN);
                operationComplete.cancelled();
            }
        };

        // The task is kept in the field before run() so it is reachable while the session is
        // starting.
        OperationLocationAsyncHelper helper = OperationLocationAsyncHelper.create(beginSessionAction, location, internalOperationComplete);
        this.operationAsyncTaskInProgress = helper.getOperationAsyncTask();
        helper.run();
	}

	/**
	 * Rejects a scheduled image entry unless the operation type is ScheduledBackup; a
	 * non-scheduled entry is accepted for any type. The location prepares the entry before
	 * processInitialise checks for the LOCATION state and records it.
	 */
	@Override
	public void initialiseBackup(ImageFileInfo imageFileInfo) throws OperationLocationException
	{
		if (imageFileInfo.isScheduled() && this.current.getOperationType() != OperationType.ScheduledBackup)
		{
			throw new IllegalStateException("Cannot initialise the backup with a schedule backup file entry when operation type is not ScheduleBackup");
		}

		this.current.getLocation().initialiseBackup(imageFileInfo);
		
		processInitialise(imageFileInfo);
	}
	
	/**
	 * Same as initialiseBackup without the scheduled-entry check: the location prepares the entry,
	 * then processInitialise records it and moves to INITIALISED.
	 */
	@Override
	public void initialiseRestore(ImageFileInfo imageFileInfo) throws OperationLocationException
	{
		this.current.getLocation().initialiseRestore(imageFileInfo);
		
		processInitialise(imageFileInfo);
	}

	/**
	 * For the three backup types, a new image gets a build-only index, while an existing image
	 * goes through buildAndLoadIndex, which has its own type check. Any other type throws before
	 * an index operation is created.
	 */
	@Override
	public void buildIndex(IIndexComplete indexComplete) throws Exception
	{
		if (this.current.getOperationType() == OperationType.Backup ||
			this.current.getOperationType() == OperationType.ScheduledBackup ||
			this.current.getOperationType() == OperationType.RemoteBackup)
		{
			if (this.current.getImageFileInfo().isNew())
			{
				processIndex(indexComplete, engineOperationFactory.createIndexOperationForBuild(this.current.getImageFileInfo()));
			} else
			{
				buildAndLoadIndex(indexComplete);
			}
		} else
		{
			throw new IllegalStateException("buildIndex() can only be called for a backup");
		}
	}

	/**
	 * Restore types load the index from the existing image using the session's reader builder;
	 * backup types throw.
	 */
	@Override
	public void loadIndex(IIndexComplete indexComplete) throws Exception
	{
		if (this.current.getOperationType() == OperationType.Restore ||
			this.current.getOperationType() == OperationType.RemoteRestore)
		{
			processIndex(indexComplete, engineOperationFactory.createIndexOperationForLoad(this.current.getImageFileInfo(), this.current.getImageReaderBuilder()));
		} else
		{
			throw new IllegalStateException("buildIndex() can only be called for a restore");
		}
	}
	
	/**
	 * Builds an index and loads the one stored in the existing image, passing the reader builder;
	 * accepted only for the plain Backup type.
	 */
	@Override
	public void buildAndLoadIndex(IIndexComplete indexComplete) throws Exception
	{
		if (this.current.getOperationType() == OperationType.Backup)
		{
			processIndex(indexComplete, engineOperationFactory.createIndexOperationForBuildAndLoad(this.current.getImageFileInfo(), this.current.getImageReaderBuilder()));
		} else
		{
			throw new IllegalStateException("buildAndLoadIndex() can only be called for a backup");
		}
	}
	
	/**
	 * Builds a new index merged with the caller's backupIndex; accepted only for ScheduledBackup.
	 */
	@Override
	public void buildAndMergeIndex(IIndexComplete indexComplete, Index backupIndex) throws Exception
	{
		if (this.current.getOperationType() == OperationType.ScheduledBackup)
		{
			processIndex(indexComplete, engineOperationFactory.createIndexOperationForBuildAndMerge(this.current.getImageFileInfo(), backupIndex));
		} else
		{
			throw new IllegalStateException("buildAndMergeIndex() can only be called for a scheduled backup");
		}
	}

	/**
	 * Installs a new completion event on the running index task, built from the stored
	 * currentIndexOperation; valid only in INDEXING, when both fields were set by processIndex.
	 */
	@Override
	public void registerIndexCompleteEvent(IIndexComplete indexComplete)
	{
		if (isIndexing())
		{
			this.operationAsyncTaskInProgress.setOnPostExecute(new IndexOperationCompleteEvent(indexComplete, this.currentIndexOperation));
		} else
		{
			throw new IllegalStateException("Index not being built");
		}
	}

	/**
	 * Requires a state declared at or after LOCATION in OperationState. Runs the purge on a fresh
	 * async task, reports the outcome through OperationLocationCompleteEvent and leaves the
	 * session state unchanged.
	 */
	@Override
	public void purgeLocation(int retentionCount, final IOperationLocationComplete operationComplete) {
        if (this.current.getState().ordinal() < OperationState.LOCATION.ordinal()) {
            throw new IllegalStateException("Must be in LOCATION state or greater to purge location");
        }

        // The purge is restricted with ImageFileInfoFilter.Scheduled and given retentionCount.
        final DefaultPurgeStrategy purgeStrategy = new DefaultPurgeStrategy(ImageFileInfoFilter.Scheduled, retentionCount);

        // Replaces any earlier task reference; the purge task is the one reachable through this
        // field from here on.
        this.operationAsyncTaskInProgress = new OperationAsyncTask();

        this.operationAsyncTaskInProgress.setOnPostExecute(new OperationLocationCompleteEvent(operationComplete));

        IOperation purgeOperation = new ActionOperation(new Action(){
            @Override
            public void execute() throws Exception {
                // getCurrentLocation() is evaluated when the action runs on the task, so its state
                // check applies at that moment rather than when the purge was requested.
                purgeStrategy.purge(getCurrentLocation());
            }
        }, this.context);

        this.operationAsyncTaskInProgress.execute(purgeOperation);
	}

	/**
	 * Only valid in INPROGRESS. The state becomes CANCELLING before the operation is told to stop,
	 * because the completion handler accepts INPROGRESS or CANCELLING, and cancelled() requires
	 * CANCELLING.
	 */
	@Override
	public void cancelOperation(String reason)
	{
		if (inProgress())
		{
			this.current.setState(OperationState.CANCELLING);

		    this.logger.finest("OperationState set to CANCELLING");

			// Operation stored by processOperation; its own cancellation decides when the task
			// finishes with a Cancelled status.
			this.current.getOperationInProgress().cancelOperation();

			// A null reason leaves any reason stored earlier in the session in place.
			if (reason != null) {
			    reasonToCancel = reason;
			}
		} else
		{
			throw new IllegalStateException("Operation not in progress");
		}
	}

	/**
	 * Steps back one stage from a setup state and throws from CREATED, INDEXING, INPROGRESS,
	 * CANCELLING and every end state. For example, INDEXED with Backup clears the image entry and
	 * index and returns to LOCATION, while ScheduledBackup returns to INITIALISED and keeps the
	 * entry.
	 */
	@Override
	public void cancelCurrentSetting()
	{
		this.logger.info("Cancelling from current state of " + this.current.getState().name());

		switch(this.current.getState())
		{
			case CREATED:
				throw new IllegalStateException("Cannot cancel from CREATED state");
			case BEGIN:
				this.current.setState(OperationState.CREATED);
				break;
			case LOCATION:
				this.current.setLocation(null);
				this.current.setState(OperationState.BEGIN);
				break;
			case INITIALISED:
				// Operation types not listed in this inner switch leave the state at INITIALISED.
				switch (this.current.getOperationType()) {
					case ScheduledBackup:
						this.current.setState(OperationState.BEGIN);
						break;
					case Backup:
					case Restore:
						this.current.setState(OperationState.LOCATION);
						break;
				}

				break;
			case INDEXING:
				throw new IllegalStateException("Cannot cancel from INDEXING state");
			case INDEXED:
				// As above, types not listed here leave the state at INDEXED.
				switch (this.current.getOperationType()) {
					case ScheduledBackup:
						this.current.setState(OperationState.INITIALISED);
						break;
					case Backup:
					case Restore:
						this.current.setImageFileInfo(null);
						this.current.setIndex(null);
						this.current.setState(OperationState.LOCATION);
						break;
				}
				break;
			case INPROGRESS:
				throw new IllegalStateException("Cannot cancel from INPROGRESS state");
			case CANCELLING:
				throw new IllegalStateException("Cannot cancel from CANCELLING state");
			case COMPLETE:
				throw new IllegalStateException("Cannot cancel from COMPLETE state");
			case FAILED:
				throw new IllegalStateException("Cannot cancel from FAILED state");
			case CANCELLED:
				throw new IllegalStateException("Cannot cancel from CANCELED state");
		}
		
		this.logger.info("New state is " + this.current.getState().name());
	}

	/**
	 * Ordinal comparison, so it depends on the declaration order of OperationState: any state
	 * declared after BEGIN counts as having a location.
	 */
	@Override
	public boolean isLocationAvailable()
	{
		return this.current.getState().ordinal() > OperationState.BEGIN.ordinal();
	}

	/**
	 * True for INITIALISED and every state declared after it.
	 */
	@Override
	public boolean isInitialised()
	{
		return this.current.getState().ordinal() >= OperationState.INITIALISED.ordinal();
	}

	/**
	 * True for INDEXED and every state declared after INDEXING, including the end states.
	 */
	@Override
	public boolean isIndexAvailable()
	{
		return this.current.getState().ordinal() > OperationState.INDEXING.ordinal();
	}

	@Override
	public boolean isLocationChoosen()
	{
		return this.current.getState() == OperationState.LOCATION;
	}

	@Override
	public boolean isIndexing()
	{
		return this.current.getState() == OperationState.INDEXING;
	}

	/**
	 * True for COMPLETE, FAILED and CANCELLED, as decided by endState().
	 */
	@Override
	public boolean isComplete()
	{
		return endState();
	}

	@Override
	public boolean isCancelling()
	{
		return this.current.getState() == OperationState.CANCELLING;
	}

	@Override
	public boolean inProgress()
	{
		return this.current.getState() == OperationState.INPROGRESS;
	}

	/**
	 * Replaces the caller handler inside the wrapper built by processOperation. Only INPROGRESS is
	 * accepted, so a call during CANCELLING throws.
	 */
	@Override
	public void registerOnProgress(OperationProgressEvent onProgress)
	{
		if (inProgress())
		{
			this.onProgress.setOnProgress(onProgress);
		} else
		{
			throw new IllegalStateException("Operation not in progress");
		}
	}

	@Override
	public void unregisterOnProgress()
	{
		if (inProgress())
		{
			this.onProgress.setOnProgress(null);
		} else
		{
			throw new IllegalStateException("Operation not in progress");
		}
	}

	/**
	 * Swaps the caller handler inside the completion wrapper; passing through
	 * unregisterOperationComplete sets it to null, and the wrapper then notifies nobody.
	 */
	@Override
	public void registerOperationComplete(OperationCompleteEvent onComplete)
	{
		if (inProgress())
		{
			this.onComplete.setOnComplete(onComplete);
		} else
		{
			throw new IllegalStateException("Operation not in progress");
		}
	}

	@Override
	public void unregisterOperationComplete()
	{
		if (inProgress())
		{
			this.onComplete.setOnComplete(null);
		} else
		{
			throw new IllegalStateException("Operation not in progress");
		}
	}

	/**
	 * No salt is passed, so processBackupOperation skips encryption; the image is still
	 * compressed.
	 */
	@Override
	public void startBackup(OperationProgressEvent progressEvent, OperationCompleteEvent completeEvent) throws Exception
	{
		processBackupOperation(null, null, null, progressEvent, completeEvent);
	}

	/**
	 * Password path: key is null, so the image entry is marked as encrypted with a password only.
	 */
	@Override
	public void startBackupWithEncryption(byte[] salt, String password, OperationProgressEvent progressEvent, OperationCompleteEvent completeEvent) throws Exception
	{
		processBackupOperation(salt, password, null, progressEvent, completeEvent);
	}

	/**
	 * Key path: password is null, so the writer gets encryptedWithKey and the entry is marked as
	 * encrypted with a key.
	 */
	@Override
	public void startBackupWithEncryption(byte[] salt, byte[] key, OperationProgressEvent progressEvent, OperationCompleteEvent completeEvent) throws Exception
	{
		processBackupOperation(salt, null, key, progressEvent, completeEvent);
	}

	/**
	 * Decompression follows the image entry's compressed flag rather than being forced on as it is
	 * for a backup.
	 */
	@Override
	public void startRestore(OperationProgressEvent progressEvent, OperationCompleteEvent completeEvent) throws Exception
	{
		processRestoreOperation(null, null, null, this.current.getImageFileInfo().isCompressed(), progressEvent, completeEvent);
	}

	@Override
	public void startRestoreWithEncryption(byte[] salt, String password, OperationProgressEvent progressEvent, OperationCompleteEvent completeEvent) throws Exception
	{
		processRestoreOperation(salt, password, null, this.current.getImageFileInfo().isCompressed(), progressEvent, completeEvent);
	}

	@Override
	public void startRestoreWithEncryption(byte[] salt, byte[] key, OperationProgressEvent progressEvent, OperationCompleteEvent completeEvent) throws Exception
	{
		processRestoreOperation(salt, null, key, this.current.getImageFileInfo().isCompressed(), progressEvent, completeEvent);
	}

	/**
	 * Throws in INDEXING or any earlier state.
	 */
	@Override
	public Index getCurrentIndex()
	{
		if (isIndexAvailable())
		{
			return this.current.getIndex();
		} else
		{
			throw new IllegalStateException("Index has not been created, current state is " + this.current.getState());
		}
	}

	/**
	 * The category is recorded by OperationOperationProgressEvent when a CategoryChange event
	 * arrives.
	 */
	@Override
	public Category getCurrentCategory()
	{
		if (inProgress())
		{
			return this.current.getCategory();
		} else
		{
			throw new IllegalStateException("The operation must be in progress");
		}
	}

	@Override
	public OperationState getCurrentState()
	{
		return this.current.getState();
	}

	/**
	 * Readable only in COMPLETE, FAILED or CANCELLED.
	 */
	@Override
	public OperationResult getLastOperationResult()
	{
		if (isComplete())
		{
			return this.lastResult;
		} else
		{
			throw new IllegalStateException("The operation must be complete");
		}
	}

	@Override
	public ImageFileInfo getCurrentImageFileInfo()
	{
		if (isInitialised())
		{
			return this.current.getImageFileInfo();
		} else
		{
			this.logger.severe("Must be in Initialised state to get current ImageFileInfo, current state is " + this.current.getState());
			throw new IllegalStateException("Must be in Initialised state to get current ImageFileInfo");
		}
	}

	@Override
	public IOperationLocation getCurrentLocation()
	{
		if (isLocationAvailable())
		{
			return this.current.getLocation();
		} else
		{
			throw new IllegalStateException("Must be AFTER Begin state to get current location, current state is " + this.current.getState());
		}
	}

	@Override
	public OperationType getCurrentOperationType()
	{
		return this.current.getOperationType();
	}

	/**
	 * Reached from the completion handler when a task ends with a Cancelled status; clears the
	 * running operation and the index.
	 */
	protected void cancelled()
	{
		if (this.current.getState() == OperationState.CANCELLING)
		{
			this.current.setState(OperationState.CANCELLED);
			this.current.setOperationInProgress(null);
			this.current.setIndex(null);
		} else
		{
			this.logger.severe("Current state " + this.current.getState() + " is not CANCELLING");
			throw new IllegalStateException("Operation not cancelling");
		}
	}

	/**
	 * Unlike failed() and cancelled(), keeps the index after success.
	 */
	protected void complete()
	{
		if (inProgress())
		{
			this.current.setState(OperationState.COMPLETE);
			this.current.setOperationInProgress(null);
		} else
		{
			throw new IllegalStateException("Operation not in progresss");
		}
	}

	/**
	 * Also invoked for failures that arrive while CANCELLING, after the completion handler
	 * restores INPROGRESS.
	 */
	protected void failed()
	{
		if (inProgress())
		{
			this.current.setState(OperationState.FAILED);
			this.current.setOperationInProgress(null);
			this.current.setIndex(null);
		} else
		{
			throw new IllegalStateException("Operation not in progresss (" + getCurrentState() +")");
		}
	}

	/**
	 * The only move from LOCATION to INITIALISED, storing the image entry used by indexing and by
	 * the operations.
	 */
	private void processInitialise(ImageFileInfo imageFileInfo) throws OperationLocationException
	{
		if (this.current.getState() == OperationState.LOCATION)
		{
			this.current.setState(OperationState.INITIALISED);

			this.current.setImageFileInfo(imageFileInfo);
		} else
		{
			this.logger.severe("Must be in Location state to initialise");
			throw new IllegalStateException("Must be in Location state to initialise, current state is " + this.current.getState().name());
		}
	}

	/**
	 * Moves INITIALISED to INDEXING and starts the index operation on a new task. A null callback
	 * is rejected before any field or state changes.
	 */
	private void processIndex(IIndexComplete indexComplete, IIndexOperation operation) throws Exception
	{
		if (this.current.getState() == OperationState.INITIALISED)
		{
			if (indexComplete != null)
			{
				this.currentIndexOperation = operation;

				this.current.setState(OperationState.INDEXING);

				this.operationAsyncTaskInProgress = new OperationAsyncTask();

				this.operationAsyncTaskInProgress.setOnPostExecute(new IndexOperationCompleteEvent(indexComplete, operation));
				this.operationAsyncTaskInProgress.execute(operation);
			} else
			{
				throw new IllegalArgumentException("indexComplete cannot be null");
			}
		} else
		{
			this.logger.severe("Must be in Initialised state to index");
			throw new IllegalStateException("Must be in Initialised state to index, current state is " + this.current.getState().name());
		}
	}

	/**
	 * Flags on the image entry are set before location.beginBackup, so the location sees the final
	 * compression and encryption flags. The writer always compresses and is encrypted only when a
	 * salt is given: a password selects encryptWith, and otherwise the key is used.
	 */
	private void processBackupOperation(byte[] salt, String password, byte[] key, OperationProgressEvent progressEvent, OperationCompleteEvent completeEvent) throws Exception
	{
		if (isIndexAvailable())
		{
			this.current.getImageFileInfo().setCompressed(true);
			this.current.getImageFileInfo().setEncryptedWithPassword(password != null);
			this.current.getImageFileInfo().setEncryptedWithKey(key != null);

			this.current.getLocation().beginBackup(this.current.getImageFileInfo());

			this.current.getImageWriterBuilder().useCompression(true);

			if (salt != null)
			{
				if (password != null)
				{
					this.current.getImageWriterBuilder().encryptWith(salt, password);
				} else
				{
					this.current.getImageWriterBuilder().encryptedWithKey(salt, key);
				}
			}

			// getCurrentIndex() repeats the index availability check and returns the index stored
			// by IndexOperationCompleteEvent.
			IBackupOperation backupOperation = engineOperationFactory.createBackupOperation(this.current.getImageFileInfo(), getCurrentIndex(), this.current.getImageWriterBuilder());

			processOperation(backupOperation, progressEvent, completeEvent);
		} else
		{
			this.logger.severe("Current state " + this.current.getState() + " is not valid for operation");
			throw new IllegalStateException("Not valid in current state");
		}
	}

	/**
	 * Prepares the reader builder in this order: the location begins the restore, then encryption
	 * (only with a salt), then compression when the entry says so, and finally the index, before
	 * the restore operation is created.
	 */
	private void processRestoreOperation(byte[] salt, String password, byte[] key, boolean isCompressed, OperationProgressEvent progressEvent, OperationCompleteEvent completeEvent) throws Exception
	{
		if (isIndexAvailable())
		{
			this.current.getLocation().beginRestore(this.current.getImageFileInfo());

			if (salt != null)
			{
				if (password != null)
				{
					this.current.getImageReaderBuilder().encryptedWithPassword(salt, password);
				} else
				{
					this.current.getImageReaderBuilder().encryptedWithKey(salt, key);
				}
			}

			if (isCompressed)
			{
				this.current.getImageReaderBuilder().useCompression();
			}

			this.current.getImageReaderBuilder().withIndex(getCurrentIndex());

			IRestoreOperation restoreOperation = engineOperationFactory.createRestoreOperation(this.current.getImageFileInfo(), getCurrentIndex(), this.current.getImageReaderBuilder());

			processOperation(restoreOperation, progressEvent, completeEvent);

		} else
		{
			this.logger.severe("Current state " + this.current.getState() + " is not valid for operation");
			throw new IllegalStateException("Not valid in current state");
		}
	}

	/**
	 * Sets INPROGRESS before the task starts. The wrappers are kept in fields so the register
	 * methods can swap handlers, and the operation is stored so cancelOperation can reach it.
	 */
	private void processOperation(final IOperation operation, OperationProgressEvent progressEvent, OperationCompleteEvent completeEvent) throws Exception
	{
		if (operation != null)
		{
			this.current.setState(OperationState.INPROGRESS);

			OperationAsyncTask asyncTask = new OperationAsyncTask();

			this.onProgress = new OperationOperationProgressEvent(progressEvent);
			asyncTask.setOnProgressUpdate(this.onProgress);

			this.onComplete = new OperationOperationCompleteEvent(completeEvent);
			asyncTask.setOnPostExecute(this.onComplete);

			this.current.setOperationInProgress(operation);

			asyncTask.execute(operation);
		} else
		{
			throw new IllegalArgumentException("operation cannot be null");
		}
	}

	private boolean startState()
	{
		return this.current.getState() == OperationState.CREATED;
	}

	/**
	 * The three end states reached through complete(), failed() and cancelled().
	 */
	private boolean endState()
	{
		return this.current.getState() == OperationState.COMPLETE ||
			   this.current.getState() == OperationState.FAILED ||
			   this.current.getState() == OperationState.CANCELLED;
	}

    @Override
    public String toString()
    {
    	return "Status = " + this.current.getState();
    }

    /**
     * Ignored unless the state is INDEXING. Stores whatever index the operation holds and moves to
     * INDEXED even when indexing failed, then calls indexFailed or indexComplete.
     */
    public final class IndexOperationCompleteEvent implements OperationCompleteEvent
    {
    	private final IIndexComplete indexComplete;
    	private final IIndexOperation operation;

    	public IndexOperationCompleteEvent(IIndexComplete indexComplete, IIndexOperation operation)
    	{
    		this.indexComplete = indexComplete;
    		this.operation = operation;
    	}

		@Override
		public void handle(OperationResult args)
		{
			if (SpriteOperationContext.this.current.getState() == OperationState.INDEXING)
			{
				SpriteOperationContext.this.current.setIndex(this.operation.getIndex());
				SpriteOperationContext.this.current.setState(OperationState.INDEXED);
				SpriteOperationContext.this.currentIndexOperation = null;

				if (args.getStatus() == OperationResult.Status.Failed)
				{
					this.indexComplete.indexFailed(args.getException());
				} else
				{
					this.indexComplete.indexComplete(SpriteOperationContext.this.current.getIndex());
				}
			}
		}
    }

    /**
     * Handles operation progress, recording the current category and forwarding
     * the event to the registered handler.
     */
    private final class OperationOperationProgressEvent implements OperationProgressEvent
    {
    	/**
    	 * Null means progress events only update the category.
    	 */
    	private OperationProgressEvent onProgress;

    	public OperationOperationProgressEvent(OperationProgressEvent onProgress)
    	{
    		setOnProgress(onProgress);
    	}

		/*
		 * Sets the category so that it can be queried even if the event has not
		 * been trapped.
		 */
		@Override
		public void handle(OperationProgressEventArgs args)
		{
			if (args.getType() == OperationProgressEventArgs.EventType.CategoryChange)
			{
				SpriteOperationContext.this.current.setCategory(args.getCategory());
			}

			if (this.onProgress != null)
			{
				this.onProgress.handle(args);
			}
		}

		public void setOnProgress(OperationProgressEvent onProgress)
		{
			// A null handler clears forwarding.
			this.onProgress = onProgress;
		}
    }

    /**
     * Maps the task result onto the location callback: success calls complete, and any other
     * status calls failed with the result's exception.
     */
    public final class OperationLocationCompleteEvent implements OperationCompleteEvent
    {
        private final IOperationLocationComplete operationLocationComplete;

        public OperationLocationCompleteEvent(IOperationLocationComplete operationLocationComplete) {
            this.operationLocationComplete = operationLocationComplete;
        }

        @Override
        public void handle(OperationResult args) {
            if (args.isSuccessfull()) {
                operationLocationComplete.complete();
            } else {
                operationLocationComplete.failed(args.getException());
            }
        }
    }

    /**
     * Handles operation completion, updating the context state, notifying the
     * location and forwarding the event to the registered handler.
     */
    public final class OperationOperationCompleteEvent implements OperationCompleteEvent
    {
    	private OperationCompleteEvent onComplete;

    	public OperationOperationCompleteEvent(OperationCompleteEvent onComplete)
    	{
    		setOnComplete(onComplete);
    	}

		/**
		 * Ignored unless the state is INPROGRESS or CANCELLING. Records the result, notifies the
		 * location, updates the state, then calls the caller's handler and finally ends the
		 * location session, so the caller sees the final state.
		 */
		@Override
		public void handle(OperationResult args)
		{
			try
			{
				if (SpriteOperationContext.this.current.getState() == OperationState.INPROGRESS ||
					SpriteOperationContext.this.current.getState() == OperationState.CANCELLING)
				{
					SpriteOperationContext.this.lastResult = args;

					// Only the Restore type reports restoreComplete; every other type reports
					// backupComplete.
					if (SpriteOperationContext.this.current.getOperationType() == OperationType.Restore)
					{
						SpriteOperationContext.this.current.getLocation().restoreComplete(SpriteOperationContext.this.current.getImageFileInfo(), args.getStatus());
					} else
					{
						SpriteOperationContext.this.current.getLocation().backupComplete(SpriteOperationContext.this.current.getImageFileInfo(), args.getStatus());
					}

					switch(args.getStatus())
					{
						case Success:
							complete();

							// For non-restore types, the image entry is attached to the result the
							// caller receives.
							if (SpriteOperationContext.this.current.getOperationType() != OperationType.Restore)
							{
								ImageFileInfo imageFileInfo = SpriteOperationContext.this.current.getImageFileInfo();
								args.setImageFileInfo(imageFileInfo);
							}
							break;
						case Cancelled:
						    // A stored reason replaces the result's exception with a Throwable
						    // carrying that reason.
						    if (SpriteOperationContext.this.reasonToCancel != null) {
						        args.setException(new Throwable(SpriteOperationContext.this.reasonToCancel));
						    }
							cancelled();
							break;
						case Failed:
							// failed() accepts only INPROGRESS, so a failure that arrives while
							// CANCELLING is first moved back to INPROGRESS.
							if (SpriteOperationContext.this.current.getState() == OperationState.CANCELLING)
							{
								/*
								 * This is for any external cancels
								 */
								SpriteOperationContext.this.current.setState(OperationState.INPROGRESS);
							}

							failed();
							break;
					}

					if (this.onComplete != null)
					{
						this.onComplete.handle(args);
					}

                    // Ends the session after the caller has been notified; an
                    // OperationLocationException here is rethrown as IllegalStateException.
                    SpriteOperationContext.this.current.getLocation().endSession();
				}
			} catch (OperationLocationException e) {
				throw new IllegalStateException("Unable to end operation location session", e);
			}
		}

		public void setOnComplete(OperationCompleteEvent onComplete)
		{
			this.onComplete = onComplete;
		}
    }

	/* (non-Javadoc)
	 * @see com.belvirix.operationcontext.IOperationContext#createWakelock()
	 */
	@Override
	public void createWakelock() {
		// Only one lock at a time; a second call before releaseWakelock throws.
		if (this.wakeLock != null) {
			throw new IllegalStateException("Wake lock already exists");
		}

		this.wakeLock = this.powerStateManager.createWakeLock(context, "SpriteContextWakeLock");
		this.wakeLock.acquire();
	}

	/* (non-Javadoc)
	 * @see com.belvirix.operationcontext.IOperationContext#releaseWakelock()
	 */
	@Override
	public void releaseWakelock() {
		if(this.wakeLock == null)
		{
			throw new IllegalStateException("Wake lock does not exist");
		}
		this.wakeLock.release();
		// Cleared after release so isWakelockHeld reports false and createWakelock can be called
		// again.
		this.wakeLock = null;
	}

	/* (non-Javadoc)
	 * @see com.belvirix.operationcontext.IOperationContext#isWakelockHeld()
	 */
	@Override
	public boolean isWakelockHeld()
	{
		return this.wakeLock != null;
	}

	@Override
	public String getPassword() {
		return this.password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Stores the value in milliseconds unless a network wait is being cancelled, in which case the
	 * value is logged and dropped.
	 */
	@Override
	public void setConnectionWaitTimeRemaining(int ms) {

		if(!this.cancellingWaitForNetwork){
			logger.finest("Setting connectionWaitTimeRemaining to " + ms + " (" + this.cancellingWaitForNetwork +")");
			this.connectionWaitTimeRemaining = ms;
		}
		else 
		{
			logger.finest(">>>>>>>>>>>>>>>>>>>>>>>> Not setting connectionWaitTimeRemaining to " + ms + " (" + this.cancellingWaitForNetwork +")");
		}
	}

	@Override
	public int getConnectionWaitTimeRemaining() {
		return this.connectionWaitTimeRemaining;
	}
	
	/**
	 * Controls whether setConnectionWaitTimeRemaining accepts values; reset() also clears it.
	 */
	@Override
	public void setCancelWaitingForNetwork(boolean cancel) {
		this.cancellingWaitForNetwork = cancel;
	}
	
}
