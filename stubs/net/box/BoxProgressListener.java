// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box;

/**
 * Stand-in for the Box.net v1 Java SDK: told how far an upload has got.
 */
public abstract class BoxProgressListener {

	public abstract void onProgress(long transferred, long total);
}
