// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

/**
 * Stand-in for the Box.net v1 Java SDK: the values of the GetAccountTree call, as BoxRequestFactory made them.
 */
public class GetAccountTreeRequest {
	public final String apiKey;
	public final String authToken;
	public final String folderId;
	public final String[] params;

	public GetAccountTreeRequest(String apiKey, String authToken, String folderId, String[] params) {
		this.apiKey = apiKey;
		this.authToken = authToken;
		this.folderId = folderId;
		this.params = params;
	}
}
