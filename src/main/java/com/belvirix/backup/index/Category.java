package com.belvirix.backup.index;

/**
 * The data categories of a backup. getValue() is what the image file stores (entry headers and
 * the Index entry), and fromOrdinal() maps it back. The values of the categories a backup intent
 * can name match the numbers in IntentDataSelection; Internal is 0, the header default.
 */
public enum Category {

	/* Structural entries (image header, index, markers) */
	Internal(0),

	Applications(1),
	ApplicationSettings(2),
	Bookmarks(3),
	Calendar(4),
	CallLogs(5),
	Contacts(6),
	Sms(7),
	Mms(8),
	Audio(9),
	Photos(10),
	SystemSettings(11),
	Video(12),

	ApplicationsDownloaded(13),
	ApplicationsPreInstalled(14),
	Home(15),
	Mail(16),
	SpriteFolderOnStorage(17);

	private Category(int value) {
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}

	/**
	 * Returns null for a value no category has.
	 */
	public static Category fromOrdinal(final int id) {
		for (Category category : Category.values()) {
			if (category.getValue() == id) {
				return category;
			}
		}

		return null;
	}
}
