// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

/**
 * Stand-in for the Box.net v1 Java SDK: the values of the ExportTags call, as BoxRequestFactory made them.
 */
public class ExportTagsRequest {
	public final String apiKey;
	public final String authToken;

	public ExportTagsRequest(String apiKey, String authToken) {
		this.apiKey = apiKey;
		this.authToken = authToken;
	}
}
