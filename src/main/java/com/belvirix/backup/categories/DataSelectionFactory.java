package com.belvirix.backup.categories;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.operationcontext.OperationType;

/**
 * Picks the data selection strategy for the operation type: manual backup, restore or scheduled
 * backup. Each call returns a new selection. Any other type, including null, throws
 * IllegalStateException.
 */
public class DataSelectionFactory {
	private final Provider<IDataSelection> backupDataSelection;
	private final Provider<IDataSelection> restoreDataSelection;
	private final Provider<IDataSelection> scheduledDataSelection;

	@Inject
	public DataSelectionFactory(@Named("backupDataSelection") Provider<IDataSelection> backupDataSelection,
			@Named("restoreDataSelection") Provider<IDataSelection> restoreDataSelection,
			@Named("scheduledDataSelection") Provider<IDataSelection> scheduledDataSelection) {
		this.backupDataSelection = backupDataSelection;
		this.restoreDataSelection = restoreDataSelection;
		this.scheduledDataSelection = scheduledDataSelection;
	}

	/**
	 * The image file is the one the operation context was initialised with; the operation type
	 * alone decides the selection.
	 */
	public IDataSelection create(OperationType operationType, ImageFileInfo imageFileInfo) {
		if (operationType == OperationType.Backup) {
			return backupDataSelection.get();
		} else if (operationType == OperationType.Restore) {
			return restoreDataSelection.get();
		} else if (operationType == OperationType.ScheduledBackup) {
			return scheduledDataSelection.get();
		}

		throw new IllegalStateException("No IDataSelection defined for " + operationType);
	}
}
