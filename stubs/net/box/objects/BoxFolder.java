// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.objects;

import java.util.List;

/**
 * Stand-in for the Box.net v1 Java SDK: a folder of the account.
 */
public class BoxFolder extends BoxAbstractFile {

	public BoxFolder(String id, String name, long size, long created, List<BoxTag> tags) {
		super(id, name, size, created, tags);
	}

	public String getFolderId() {
		return getId();
	}

	@Override
	public boolean isFolder() {
		return true;
	}
}
