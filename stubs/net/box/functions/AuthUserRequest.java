// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

/**
 * Stand-in for the Box.net v1 Java SDK: the values of the AuthUser call, as BoxRequestFactory made them.
 */
public class AuthUserRequest {
	public final String apiKey;
	public final String login;
	public final String password;

	public AuthUserRequest(String apiKey, String login, String password) {
		this.apiKey = apiKey;
		this.login = login;
		this.password = password;
	}
}
