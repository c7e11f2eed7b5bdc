// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

/**
 * Stand-in for the Box.net v1 Java SDK: the values of the RegisterNewUser call, as BoxRequestFactory made them.
 */
public class RegisterNewUserRequest {
	public final String apiKey;
	public final String email;
	public final String password;

	public RegisterNewUserRequest(String apiKey, String email, String password) {
		this.apiKey = apiKey;
		this.email = email;
		this.password = password;
	}
}
