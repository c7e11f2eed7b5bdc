package com.belvirix.backup.index;

import com.belvirix.backup.imagefile.EntryType;

/**
 * Item count and state of one entry type within a category of the index. Only the entry type and
 * the count are stored in the image file; supported, removed and complete are run-time state.
 */
public class EntryIndexItem {
	private final EntryType entryType;
	private int itemCount;
	private boolean supported = true;
	private boolean removed = false;
	private boolean complete = false;

	public EntryIndexItem(EntryType entryType, int itemCount) {
		this.entryType = entryType;
		this.itemCount = itemCount;
	}

	public EntryType getEntryType() {
		return entryType;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void increaseItemCount(int count) {
		this.itemCount += count;
	}

	public boolean isSupported() {
		return supported;
	}

	public void setSupported(boolean supported) {
		this.supported = supported;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved() {
		this.removed = true;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete() {
		this.complete = true;
	}
}
