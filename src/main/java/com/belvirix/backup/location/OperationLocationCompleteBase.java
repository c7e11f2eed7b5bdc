package com.belvirix.backup.location;

/**
 * Base for location callbacks that handle completion and failure only; a cancellation is ignored.
 */
public abstract class OperationLocationCompleteBase implements IOperationLocationComplete {

	@Override
	public void cancelled() {
	}
}
