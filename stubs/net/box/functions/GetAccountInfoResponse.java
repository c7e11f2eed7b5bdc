// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

import net.box.objects.BoxUser;

/**
 * Stand-in for the Box.net v1 Java SDK: the status of the GetAccountInfo call and what it gave.
 */
public class GetAccountInfoResponse {
	private final String status;
	private final BoxUser user;

	public GetAccountInfoResponse(String status, BoxUser user) {
		this.status = status;
		this.user = user;
	}

	public String getStatus() {
		return status;
	}

	public BoxUser getUser() {
		return user;
	}
}
