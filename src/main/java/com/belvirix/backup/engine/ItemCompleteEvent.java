package com.belvirix.backup.engine;

/**
 * Published through the EventAggregator each time a provider has finished one item.
 */
public interface ItemCompleteEvent {
	void handle(ItemCompleteEventArgs args);
}
