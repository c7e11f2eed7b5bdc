// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.objects;

/**
 * Stand-in for the Box.net v1 Java SDK: a tag of the account, by id and name.
 */
public class BoxTag {
	private final String id;
	private final String name;

	public BoxTag(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
