// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.objects;

import java.util.List;

/**
 * Stand-in for the Box.net v1 Java SDK: a file or folder of the account. created is in seconds
 * since the epoch; tags is null when the item has none.
 */
public abstract class BoxAbstractFile {
	private final String id;
	private final String name;
	private final long size;
	private final long created;
	private final List<BoxTag> tags;

	protected BoxAbstractFile(String id, String name, long size, long created, List<BoxTag> tags) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.created = created;
		this.tags = tags;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public long getCreated() {
		return created;
	}

	public List<BoxTag> getTags() {
		return tags;
	}

	public abstract boolean isFolder();
}
