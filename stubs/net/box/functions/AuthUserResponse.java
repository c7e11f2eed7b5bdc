// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

/**
 * Stand-in for the Box.net v1 Java SDK: the status of the AuthUser call and what it gave.
 */
public class AuthUserResponse {
	private final String status;
	private final String authToken;

	public AuthUserResponse(String status, String authToken) {
		this.status = status;
		this.authToken = authToken;
	}

	public String getStatus() {
		return status;
	}

	public String getAuthToken() {
		return authToken;
	}
}
