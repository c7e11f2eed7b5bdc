package com.belvirix.googledrive;

/**
 * Builds the "fields" selection of a Drive request: buildItems() selects the fields of one file
 * (files.get), build() the same fields for every item of a paged files.list.
 */
public class FieldBuilder {
	private String[] items = new String[0];

	private FieldBuilder() {
	}

	public static FieldBuilder create() {
		return new FieldBuilder();
	}

	public FieldBuilder withItems(String... items) {
		this.items = items;
		return this;
	}

	public String buildItems() {
		StringBuilder fields = new StringBuilder();
		for (String item : items) {
			if (fields.length() > 0) {
				fields.append(",");
			}
			fields.append(item);
		}
		return fields.toString();
	}

	/**
	 * nextPageToken is kept so DriveService.findFiles can follow the pages.
	 */
	public String build() {
		return "nextPageToken,items(" + buildItems() + ")";
	}
}
