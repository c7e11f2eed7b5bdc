package com.belvirix.operationcontext;

/**
 * The stages of an operation context, in the order they are passed. SpriteOperationContext
 * compares ordinals, so the declaration order matters.
 */
public enum OperationState {
	CREATED,
	BEGIN,
	LOCATION,
	INITIALISED,
	INDEXING,
	INDEXED,
	INPROGRESS,
	CANCELLING,
	COMPLETE,
	FAILED,
	CANCELLED
}
