// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

/**
 * Stand-in for the Box.net v1 Java SDK: the values of the AddToTag call, as BoxRequestFactory made them.
 */
public class AddToTagRequest {
	public final String apiKey;
	public final String authToken;
	public final String[] tags;
	public final String target;
	public final String targetId;

	public AddToTagRequest(String apiKey, String authToken, String[] tags, String target, String targetId) {
		this.apiKey = apiKey;
		this.authToken = authToken;
		this.tags = tags;
		this.target = target;
		this.targetId = targetId;
	}
}
