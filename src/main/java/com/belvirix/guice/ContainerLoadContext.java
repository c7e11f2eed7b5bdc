/*
 * Tracks progress while items load and reports each loaded item to an optional listener as a
 * current index and a running total.
 */
package com.belvirix.guice;

public class ContainerLoadContext {
	
	int currentItem;
	int totalItems;
	
	IContainerLoadProgressEvent loadProgressEvent;
	
	public ContainerLoadContext(IContainerLoadProgressEvent loadProgressEvent) {
		this.loadProgressEvent = loadProgressEvent;
	}

	public void onItemLoaded() {
		if(loadProgressEvent != null) {
			// Post-increment means the first event carries index 0: with a total of 3, events
			// report 0, 1 and 2. Without a listener the counter does not advance.
			loadProgressEvent.onContainerLoadProgress(new ContainerLoadProgressEventArgs(currentItem++, totalItems));
		}
	}

	/**
	 * The total can grow after events were sent, so later events may report a larger total.
	 */
	public void increaseTotalItems(int itemCount) {
		totalItems += itemCount;
	}

}
