/*
 * Kinds of operation location, with a lookup from a stored ordinal back to the constant.
 */
package com.belvirix.backup.location;

public enum OperationLocationType {
	NotDefined,
	
	FilesystemDevice,
	FilesystemSdCard,
	
	BoxNet,
	Dropbox,

	FilesystemInternalStorage,
	
	GoogleDrive,

	KTCloud,
	
	BelteTec;
	
	/**
	 * Scans the constants for a matching ordinal, so fromOrdinal(0) returns NotDefined and a
	 * negative or too-large value returns null. Stored ordinals stay valid only if constants are
	 * appended and never reordered.
	 */
	public static OperationLocationType fromOrdinal(int ordinal) {
		OperationLocationType foundType = null;
		OperationLocationType[] values = OperationLocationType.values();
		for (OperationLocationType t : values) {
			if(t.ordinal() == ordinal) {
				foundType = t;
				break;
			}
		}
		
		return foundType;
	}
}
