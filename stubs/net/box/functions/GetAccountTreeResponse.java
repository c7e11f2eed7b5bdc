// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

import net.box.tree.DefaultMutableTreeNode;

/**
 * Stand-in for the Box.net v1 Java SDK: the status of the GetAccountTree call and what it gave.
 */
public class GetAccountTreeResponse {
	private final String status;
	private final DefaultMutableTreeNode tree;

	public GetAccountTreeResponse(String status, DefaultMutableTreeNode tree) {
		this.status = status;
		this.tree = tree;
	}

	public String getStatus() {
		return status;
	}

	public DefaultMutableTreeNode getTree() {
		return tree;
	}
}
