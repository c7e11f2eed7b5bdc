/*
 * Base for restore providers. It holds the category, entry type and image file info, and publishes
 * progress through the EventAggregator singleton. preRestoreItem announces the category in
 * progress, except for Internal, and postRestoreItem announces an item complete for every
 * category. postRestore is an empty hook that subclasses extend after calling super.
 */
package com.belvirix.backup.provider.restore;

import com.belvirix.backup.engine.CategoryInProgressEvent;
import com.belvirix.backup.engine.CategoryInProgressEventArgs;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.events.EventAggregator;

public abstract class RestoreProviderBase implements IRestoreProvider {


	private Category category;
	private EntryType entryType;
	private ImageFileInfo imageFileInfo;

	public RestoreProviderBase(Category category, EntryType entryType) {
		this.category = category;
		this.entryType = entryType;
	}

	@Override
	public void preRestoreItem() {
		// Internal items raise no category-in-progress event, but postRestoreItem still publishes
		// their completion.
		if (getCategory() != Category.Internal){
			EventAggregator.getInstance().getObservers(CategoryInProgressEvent.class).
									publish(new CategoryInProgressEventArgs(getCategory()));
		}
	}

	@Override
	public void postRestoreItem() {
			EventAggregator.getInstance().getObservers(ItemCompleteEvent.class)
									.publish(new ItemCompleteEventArgs(getCategory()));
	}
	
	@Override
	public Category getCategory() {
		return this.category;
	}

	@Override
	public EntryType getEntryType() {
		return this.entryType;
	}

	@Override
	public void postRestore() throws RestoreProviderException {
	}

	@Override
	public void setImageFileInfo(ImageFileInfo imageFileInfo) {
		// The value is stored as given and returned unchanged by getImageFileInfo.
		this.imageFileInfo = imageFileInfo;
	}
	
	public ImageFileInfo getImageFileInfo() {
		return imageFileInfo;
	}
}
