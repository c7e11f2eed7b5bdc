package com.belvirix.backup.index;

import com.belvirix.backup.imagefile.EntryType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One category of the index with its entry items. A category starts selected and supported. Its
 * item count is the sum of the counts of its supported, not removed entries; an index of version
 * 1 or 2 has no entries and keeps the count it was read with.
 */
public class CategoryIndexItem implements Iterable<EntryIndexItem> {
	private final Category category;
	private final int categoryItemCount;
	private boolean supported = true;
	private int progressCount = 0;

	// Index writes these directly.
	boolean selected = true;
	List<EntryIndexItem> entries = new ArrayList<EntryIndexItem>();

	public CategoryIndexItem(Category category) {
		this(category, 0);
	}

	public CategoryIndexItem(Category category, int itemCount) {
		this.category = category;
		this.categoryItemCount = itemCount;
	}

	public Category getCategory() {
		return category;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * False once set unsupported, or when every entry item is unsupported.
	 */
	public boolean isSupported() {
		if (!supported)
			return false;

		if (entries.isEmpty())
			return true;

		for (EntryIndexItem entry : entries) {
			if (entry.isSupported())
				return true;
		}
		return false;
	}

	public void setUnsupported() {
		this.supported = false;
	}

	/**
	 * A supported category with nothing to back up or restore.
	 */
	public boolean isDisabled() {
		return getItemCount() == 0;
	}

	public int getItemCount() {
		int count = categoryItemCount;
		for (EntryIndexItem entry : entries) {
			if (entry.isSupported() && !entry.isRemoved())
				count += entry.getItemCount();
		}
		return count;
	}

	public void increaseProgressCount(int count) {
		this.progressCount += count;
	}

	public void add(EntryIndexItem entryIndexItem) {
		entries.add(entryIndexItem);
	}

	public List<EntryIndexItem> getEntryIndexItems() {
		return entries;
	}

	public boolean hasIndexContainEntry(EntryType entryType) {
		return getEntry(entryType) != null;
	}

	public int getEntryItemCount(EntryType entryType) {
		return getEntry(entryType).getItemCount();
	}

	public void increaseEntryItemCount(EntryType entryType, int count) {
		getOrAddEntry(entryType).increaseItemCount(count);
	}

	public void setEntryItemUnsupported(EntryType entryType) {
		getOrAddEntry(entryType).setSupported(false);
	}

	public void setEntryItemRemoved(EntryType entryType) {
		getOrAddEntry(entryType).setRemoved();
	}

	public void setEntryItemComplete(EntryType entryType) {
		getOrAddEntry(entryType).setComplete();
	}

	/**
	 * An entry type the category does not hold counts as supported.
	 */
	public boolean isEntryIndexItemSupported(EntryType entryType) {
		EntryIndexItem entry = getEntry(entryType);
		return entry == null || entry.isSupported();
	}

	public boolean isEntryIndexItemRemoved(EntryType entryType) {
		EntryIndexItem entry = getEntry(entryType);
		return entry != null && entry.isRemoved();
	}

	/**
	 * True when every supported, not removed entry item has been completed.
	 */
	public boolean isComplete() {
		for (EntryIndexItem entry : entries) {
			if (entry.isSupported() && !entry.isRemoved() && !entry.isComplete())
				return false;
		}
		return true;
	}

	@Override
	public Iterator<EntryIndexItem> iterator() {
		return entries.iterator();
	}

	private EntryIndexItem getEntry(EntryType entryType) {
		for (EntryIndexItem entry : entries) {
			if (entry.getEntryType() == entryType)
				return entry;
		}
		return null;
	}

	private EntryIndexItem getOrAddEntry(EntryType entryType) {
		EntryIndexItem entry = getEntry(entryType);
		if (entry == null) {
			entry = new EntryIndexItem(entryType, 0);
			entries.add(entry);
		}
		return entry;
	}
}
