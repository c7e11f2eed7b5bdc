/*
 * Orders operation locations with device storage first, SD card second, and all other types after
 * them in case-insensitive order of their enum names, returning only -1, 0 or 1.
 */
package com.belvirix.backup.layout;

import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.OperationLocationType;

import java.util.Comparator;

/**
 * Comparator to assist with sorting IOperationLocation arrays
 */
public class LocationComparator implements Comparator<IOperationLocation> {
	@Override
	public int compare(IOperationLocation object1, IOperationLocation object2) {
		int compareValue = 0;
		
		// Equal types compare as 0 before any ranking, so two device locations give 0, while
		// device against SD card gives -1.
		if (object1.getType() == object2.getType()) {
			compareValue = 0;
		}
		else if (object1.getType() == OperationLocationType.FilesystemDevice) {
			compareValue = -1;
		}
		else if (object2.getType() == OperationLocationType.FilesystemDevice) {
			compareValue = 1;
		}
		else if (object1.getType() == OperationLocationType.FilesystemSdCard) {
			compareValue = -1;
		}
		else if (object2.getType() == OperationLocationType.FilesystemSdCard) {
			compareValue = 1;
		} else {
			int result = object1.getType().name().compareToIgnoreCase(object2.getType().name());
			// Normalise to -1, 0 or 1
			if (result < 0) {
				compareValue = -1;
			} else if (result > 0) {
				compareValue = 1;
			} else {
				compareValue = 0;
			}
		}
		
		return compareValue;
	}
}
