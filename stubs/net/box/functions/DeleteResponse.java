// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

/**
 * Stand-in for the Box.net v1 Java SDK: the status of the Delete call.
 */
public class DeleteResponse {
	private final String status;

	public DeleteResponse(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
