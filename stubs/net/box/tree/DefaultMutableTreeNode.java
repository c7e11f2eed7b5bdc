// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Box.net v1 Java SDK's tree node: a folder listing, holding an item of the
 * account (a BoxAbstractFile) and its children.
 */
public class DefaultMutableTreeNode {
	private final Object userObject;
	private final List<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();

	public DefaultMutableTreeNode(Object userObject) {
		this.userObject = userObject;
	}

	public void add(DefaultMutableTreeNode child) {
		children.add(child);
	}

	public int getChildCount() {
		return children.size();
	}

	public DefaultMutableTreeNode getChildAt(int index) {
		return children.get(index);
	}

	public Object getUserObject() {
		return userObject;
	}
}
