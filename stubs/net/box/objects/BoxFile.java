// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.objects;

import java.util.List;

/**
 * Stand-in for the Box.net v1 Java SDK: a file of the account.
 */
public class BoxFile extends BoxAbstractFile {

	public BoxFile(String id, String name, long size, long created, List<BoxTag> tags) {
		super(id, name, size, created, tags);
	}

	public String getFileId() {
		return getId();
	}

	public String getFileName() {
		return getName();
	}

	@Override
	public boolean isFolder() {
		return false;
	}
}
