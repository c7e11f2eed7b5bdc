// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

/**
 * Stand-in for the Box.net v1 Java SDK: the status of the RegisterNewUser call.
 */
public class RegisterNewUserResponse {
	private final String status;

	public RegisterNewUserResponse(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
