// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.objects;

/**
 * Stand-in for the Box.net v1 Java SDK: a failed Box call.
 */
public class BoxException extends Exception {

	public BoxException(String message) {
		super(message);
	}

	public BoxException(Throwable cause) {
		super(cause);
	}
}
