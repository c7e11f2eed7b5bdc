package com.belvirix.backup.location;

/**
 * Told how an asynchronous action on a location ended: exactly one of the three is called.
 */
public interface IOperationLocationComplete {
	void complete();

	void failed(Throwable failure);

	void cancelled();
}
