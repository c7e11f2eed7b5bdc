package com.belvirix.backup.engine;

/**
 * Actions OperationBase runs around an operation's work: begin before it, end after it returns
 * normally, and cleanup always.
 */
public interface IOperationActions {
	void begin();

	void end();

	void cleanup();
}
