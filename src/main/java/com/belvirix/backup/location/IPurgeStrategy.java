package com.belvirix.backup.location;

/**
 * Decides which image files to remove from a location, and removes them.
 */
public interface IPurgeStrategy {
	void purge(IOperationLocation location) throws OperationLocationException;
}
