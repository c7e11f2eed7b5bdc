package com.belvirix.backup.engine;

/**
 * Published through the EventAggregator when a provider starts work on its category.
 */
public interface CategoryInProgressEvent {
	void handle(CategoryInProgressEventArgs args);
}
