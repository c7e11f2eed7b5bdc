/*
 * Tracks, per Category, item counts, selection and support state, plus optional per-category extra
 * data, and stores them as an Index entry in an image file. write() emits a header sized by
 * contentSize(), three 64-bit positions, the selected categories with their entry-type counts,
 * then the extras. read() clears both maps, reads the header and positions through
 * readPositions(), then parses category records in a layout chosen by the stored version, and
 * extras only from version 5. Builder methods create a CategoryIndexItem on first use, while
 * several query methods dereference getIndexItem() directly and so need the category to be present
 * already.
 */
package com.belvirix.backup.index;

import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryHeaderFactory;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.imagefile.storage.IStorable;
import com.belvirix.collections.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

public class Index implements IStorable, Iterable<CategoryIndexItem> {
	/**
	 * Always written into the header by write(); since read() parses extras only when the version
	 * is above 4, indexes written here carry the extras section.
	 */
	private final static short ENTRY_VERSION = 5;
	private static Logger logger = Logger.getLogger(Index.class.getName());
	
	/**
	 * Iteration order of this HashMap is unspecified, so category records are written in no fixed
	 * order; each record carries its own category value, which is what read() keys on.
	 */
	HashMap<Category, CategoryIndexItem> categories = Maps.newHashMap();
	/**
	 * Holds at most one extra per category: setCategoryExtras() and readExtras() both throw on a
	 * second one.
	 */
	HashMap<Category, IndexExtra> extras = Maps.newHashMap();

	// location in the image file where compressible content starts
	long compressibleContentPosition = 0;

	// location in the image file where uncompressible content starts
	long uncompressibleContentPosition = 0;

	// this is location in the image file where this index entry starts
	long indexPosition = 0;

	/**
	 * Replaced by the header's version in readPositions(); above 1 means positions are present,
	 * above 2 means per-entry records, above 4 means extras.
	 */
	private short version = ENTRY_VERSION;

	public CategoryIndexItem getIndexItem(Category category) {
		return categories.get(category);
	}

	public boolean containsCategory(Category category) {
		return categories.containsKey(category);
	}

	/**
	 * Creates the category item on first use, so counts can be accumulated before the category
	 * exists; the count itself is handed to increaseEntryItemCount().
	 */
	public void updateCategoryEntryItem(Category category, EntryType entryType, int count) {
		if (!categories.containsKey(category)) {
			categories.put(category, new CategoryIndexItem(category));
		}

		getIndexItem(category).increaseEntryItemCount(entryType, count);
	}

	/**
	 * An absent category throws here, whereas isBothCategoriesSelected() returns false for it and
	 * setCategorySelected() ignores it.
	 */
	public boolean isCategorySelected(Category category) {
		CategoryIndexItem item = getIndexItem(category);
		if (item == null)
			throw new IllegalStateException("Index for category " + category + " has not been built");

		return item.isSelected();
	}

	public boolean isBothCategoriesSelected(Category category1, Category category2) {
		CategoryIndexItem item1 = getIndexItem(category1);
		CategoryIndexItem item2 = getIndexItem(category2);

		return ((item1 != null) && (item2 != null) && 
				item1.isSelected() && item2.isSelected());
	}

	public void setCategorySelected(Category category, boolean selected) {
		CategoryIndexItem item = getIndexItem(category);
		if (item != null)
			item.setSelected(selected);
	}

	/**
	 * No null check, so the category must already be in the index.
	 */
	public boolean isCategorySupported(Category category) {
		return getIndexItem(category).isSupported();
	}

	public void setCategoryUnsupported(Category category) {
		CategoryIndexItem item = getIndexItem(category);
		if (item != null)
			item.setUnsupported();
	}

	public boolean isCategoryDisabled(Category category) {
		return getIndexItem(category).isDisabled();
	}

	public void setCategoryEntryItemUnsupported(Category category, EntryType entryType) {
		if (!categories.containsKey(category)) {
			categories.put(category, new CategoryIndexItem(category));
		}

		getIndexItem(category).setEntryItemUnsupported(entryType);
	}

	public void setCategoryEntryItemComplete(Category category, EntryType entryType) {
		getIndexItem(category).setEntryItemComplete(entryType);
	}

	public void setCategoryEntryItemRemoved(Category category, EntryType entryType) {
		if (!categories.containsKey(category)) {
			categories.put(category, new CategoryIndexItem(category));
		}

		getIndexItem(category).setEntryItemRemoved(entryType);
	}

	/**
	 * Indexes below version 3 have no per-entry records, so every entry type counts as supported
	 * and none as removed, without consulting the category item.
	 */
	public boolean isEntrySupported(Category category, EntryType entryType) {
		return supportsEntryIndexItems() ? getIndexItem(category).isEntryIndexItemSupported(entryType) : true;
	}

	public boolean isEntryRemoved(Category category, EntryType entryType) {
		return supportsEntryIndexItems() ? getIndexItem(category).isEntryIndexItemRemoved(entryType) : false;
	}

	public boolean isCategoryComplete(Category category) {
		return getIndexItem(category).isComplete();
	}

	public void write(IImageWriter imageFileWriter) throws ImageFileFormatException, IOException {
		EntryHeader indexHeader = EntryHeaderFactory.getCurrent().CreateHeaderInternalWithTypeAndVersion(EntryType.Index, ENTRY_VERSION);
		// contentSize() covers the positions and category records only; size() adds extrasSize()
		// for the full length, including the extras written at the end.
		indexHeader.setEntrySize(contentSize());
		indexHeader.write(imageFileWriter);

		imageFileWriter.writeInt64(compressibleContentPosition);
		imageFileWriter.writeInt64(uncompressibleContentPosition);
		imageFileWriter.writeInt64(indexPosition);

		logger.info("Wrote index offsets:");
		logger.info("   compressible=" + compressibleContentPosition
				+ " uncompressible=" + uncompressibleContentPosition
				+ " indexPos=" + indexPosition);
		
		// This count must equal the records the loop below writes; both skip unselected
		// categories, so the two stay in step.
		imageFileWriter.writeInt32(getSelectedCategoriesCount());

		for (CategoryIndexItem item : this) {
			if (!item.isSelected())
				continue;

			imageFileWriter.writeInt32(item.getCategory().getValue());
			imageFileWriter.writeInt32(item.entries.size());

			for (EntryIndexItem entry : item) {
				imageFileWriter.writeInt32(entry.getEntryType().getValue());
				imageFileWriter.writeInt32(entry.getItemCount());
			}
		}

		writeExtras(imageFileWriter);
	}
	
	public int getSelectedCategoriesCount() {
		int selectedItems = 0;
		for (CategoryIndexItem item : this) {
			if (item.isSelected())
				selectedItems++;
		}
		return selectedItems;
	}

	/**
	 * A version 1 index has no positions, so the three fields keep their previous values (0 on a
	 * new instance). Throws if the header is not of type Index.
	 */
	public void readPositions(IImageReader reader) throws ImageFileFormatException, IOException {
		EntryHeader indexHeader = new EntryHeader();
		indexHeader.read(reader);

		if (indexHeader.getEntryType() != EntryType.Index.getValue())
			throw new ImageFileFormatException("EntryType is not Index");

		version = indexHeader.getEntryVersion();
		logger.info("Index is version " + version);

		if (version > 1) {
			compressibleContentPosition = reader.readInt64();
			uncompressibleContentPosition = reader.readInt64();
			indexPosition = reader.readInt64();

			logger.info("  compressible=" + compressibleContentPosition
					+ " uncompressible=" + uncompressibleContentPosition
					+ " indexPos=" + indexPosition);
		}
	}

	public void read(IImageReader reader) throws ImageFileFormatException, IOException {
		// Extras are cleared too, so a second read() does not meet existing keys in readExtras().
		categories.clear();
		extras.clear();

		readPositions(reader);

		int numCategories = reader.readInt32();

		// Up to version 2 each record is a category value plus one total count; from version 3 it
		// is a category value, an entry count, then that many (entry type, item count) pairs.
		for (int i = 0; i < numCategories; i++) {
			if (!supportsEntryIndexItems()) {
				readCategoryOnlyIndex(reader);
			} else {
				Category category = Category.fromOrdinal(reader.readInt32());
				logger.finest("Loading index category: " + category);

				CategoryIndexItem indexItem = new CategoryIndexItem(category);
				categories.put(category, indexItem);
				int numEntries = reader.readInt32();
	
				for (int j = 0; j < numEntries; j++) {
					int entryId = reader.readInt32();
					EntryType entryType = EntryType.fromOrdinal(entryId);
					int numItems = reader.readInt32();
					logger.finest("Loading index entry: " + entryType + "(" + entryId + "): " + numItems);
					EntryIndexItem entryIndexItem = new EntryIndexItem(entryType, numItems);
					indexItem.add(entryIndexItem);
				}
			}
		}
		
		if (version > 4)
			readExtras(reader);
	}

	/**
	 * Each category must map to an IndexExtra in IndexExtraFactory, or the factory throws; the
	 * extra then reads its own payload from the reader.
	 */
	private void readExtras(IImageReader reader) throws IOException, ImageFileFormatException {
		int numExtras = reader.readInt32();
		for (int i = 0; i < numExtras; i++) {
			Category category = Category.fromOrdinal(reader.readInt32());
			IndexExtra extra = IndexExtraFactory.createFromCategory(category);
			extra.read(reader);
			if (extras.containsKey(category))
				throw new ImageFileFormatException("Index contains multiple extras for category " + category);
			extras.put(category, extra);
		}
	}

	private void writeExtras(IImageWriter imageFileWriter) throws IOException, ImageFileFormatException {
		imageFileWriter.writeInt32(extras.size());
		for (Entry<Category, IndexExtra> entry : extras.entrySet()) {
			imageFileWriter.writeInt32(entry.getKey().getValue());
			entry.getValue().write(imageFileWriter);
		}
	}

	/**
	 * 4 bytes for the count, 4 per category value, plus each extra's own size; two extras of 10
	 * and 6 bytes give 4 + 8 + 16 = 28.
	 */
	private int extrasSize() throws IOException, ImageFileFormatException {
		int len = extras.size() * 4 + 4;
		for (Entry<Category, IndexExtra> entry : extras.entrySet()) {
			len += entry.getValue().size();
		}
		return len;
	}

	/**
	 * Parses one record of the category-only layout, storing the single count in a new
	 * CategoryIndexItem.
	 */
	public void readCategoryOnlyIndex(IImageReader reader) throws ImageFileFormatException, IOException {
		Category category = Category.fromOrdinal(reader.readInt32());
		int itemCount = reader.readInt32();

		CategoryIndexItem indexItem = new CategoryIndexItem(category, itemCount);
		categories.put(category, indexItem);
	}

	/**
	 * Only selected categories count, matching what write() stores.
	 */
	public int getTotalItems() {
		int total = 0;
		for (CategoryIndexItem item : this) {
			if (!item.isSelected())
				continue;

			int numItems = item.getItemCount();
			total += numItems;
		}
		return total;
	}

	@Override
	public Iterator<CategoryIndexItem> iterator() {
		return categories.values().iterator();
	}

	public List<CategoryIndexItem> supportedItems() {
		ArrayList<CategoryIndexItem> items = new ArrayList<CategoryIndexItem>();

		for (CategoryIndexItem item : this) {
			if (item.isSupported())
				items.add(item);
		}

		return items;
	}

	/**
	 * Example: two selected categories with 3 and 1 entries give 28 + (8 + 24) + (8 + 8) = 76
	 * bytes.
	 */
	private int contentSize() {
		// sizeof(long) * 3
		// sizeof(int)
		// category * bytes per category (sizeof(int) * 2 (category + entries))
		// entry * bytes per entry (sizeof(int) * 2 (entry, length))
		int size = 8 * 3 + 4;
		for (CategoryIndexItem item : this) {
			if (!item.isSelected())
				continue;
			size += 4 * 2;
			size += item.entries.size() * 4 * 2;
		}
		return size;
	}

	/**
	 * Header, category content and extras together; the logging calls compute contentSize() and
	 * extrasSize() a second time.
	 */
	public int size() throws IOException, ImageFileFormatException {
		logger.info("EntryHeader.size(): " + EntryHeader.size());
		logger.info("contentSize(): " + contentSize());
		logger.info("extrasSize(): " + extrasSize());
		return EntryHeader.size() + contentSize() + extrasSize();
	}

	public short getVersion() {
		return version;
	}

	public long getCompressibleContentPosition() {
		return compressibleContentPosition;
	}
	
	/**
	 * A position of 0, the default, is taken to mean there is no uncompressible content.
	 */
	public boolean hasUncompressibleContent() {
		return uncompressibleContentPosition > 0;
	}

	public long getUncompressibleContentPosition() {
		return uncompressibleContentPosition;
	}

	public long getIndexPosition() {
		return indexPosition;
	}
	
	public void setUncompressibleContentPosition(long uncompressibleContentPosition) {
		this.uncompressibleContentPosition = uncompressibleContentPosition;
	}

	public void setCompressibleContentPosition(long compressibleContentPosition) {
		this.compressibleContentPosition = compressibleContentPosition;
	}

	public void setIndexPosition(long indexPosition) {
		this.indexPosition = indexPosition;
	}

	public boolean supportsEntryIndexItems() {
		return version > 2;
	}

	/**
	 * Returns a new map, so later changes to selection here do not alter it.
	 */
	public Map<Category, Boolean> getSelection() {
		Map<Category, Boolean> dataCopy = new HashMap<Category, Boolean>();

		for (Entry<Category, CategoryIndexItem> entry : categories.entrySet()) {
			dataCopy.put(entry.getKey(), entry.getValue().selected);
		}

		return dataCopy;
	}

	/**
	 * Every key in data must already be a category here; categories missing from data keep their
	 * current selection.
	 */
	public void setSelection(Map<Category, Boolean> data) {
		for (Entry<Category, Boolean> newData : data.entrySet()) {
			categories.get(newData.getKey()).setSelected(newData.getValue());
		}
	}

	/**
	 * Throws if the category already has an extra; there is no replace path, so a caller must
	 * start from an index without one.
	 */
	public void setCategoryExtras(Category category, IndexExtra indexExtra) {
		if (extras.containsKey(category))
			throw new IllegalStateException("The category " + category + " already has index extras");

		extras.put(category, indexExtra);
	}

	public IndexExtra getCategoryExtras(Category category) {
		return extras.get(category);
	}
}
