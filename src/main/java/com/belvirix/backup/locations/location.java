/*
 * A plain mutable holder of a slot index and two flags. The no-argument constructor leaves the
 * index at 0 and both flags false, and the index getter is named index() rather than getIndex().
 */
package com.belvirix.backup.locations;

/**
 * One slot of OperationLocations: its index, and whether it is available and selected.
 */
public class location {
	private int index;
	private boolean available;
	private boolean selected;

	public location() {
	}

	public location(int index, boolean available, boolean selected) {
		this.index = index;
		this.available = available;
		this.selected = selected;
	}

	public int index() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isAvailable() {
		return this.available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
