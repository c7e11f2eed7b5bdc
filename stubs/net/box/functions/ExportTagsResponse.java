// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

import java.util.List;

import net.box.objects.BoxTag;

/**
 * Stand-in for the Box.net v1 Java SDK: the status of the ExportTags call and what it gave.
 */
public class ExportTagsResponse {
	private final String status;
	private final List<BoxTag> tagList;

	public ExportTagsResponse(String status, List<BoxTag> tagList) {
		this.status = status;
		this.tagList = tagList;
	}

	public String getStatus() {
		return status;
	}

	public List<BoxTag> getTagList() {
		return tagList;
	}
}
