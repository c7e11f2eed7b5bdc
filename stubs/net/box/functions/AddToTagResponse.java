// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

/**
 * Stand-in for the Box.net v1 Java SDK: the status of the AddToTag call.
 */
public class AddToTagResponse {
	private final String status;

	public AddToTagResponse(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
