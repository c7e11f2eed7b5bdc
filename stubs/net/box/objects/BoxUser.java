// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.objects;

/**
 * Stand-in for the Box.net v1 Java SDK: the account's upload limit and space, in bytes.
 */
public class BoxUser {
	private final long maxUploadSize;
	private final long spaceAmount;
	private final long spaceUsed;

	public BoxUser(long maxUploadSize, long spaceAmount, long spaceUsed) {
		this.maxUploadSize = maxUploadSize;
		this.spaceAmount = spaceAmount;
		this.spaceUsed = spaceUsed;
	}

	public long getMaxUploadSize() {
		return maxUploadSize;
	}

	public long getSpaceAmount() {
		return spaceAmount;
	}

	public long getSpaceUsed() {
		return spaceUsed;
	}
}
