/*
 * Orders TreeNode siblings: a CONTAINER sorts before a node of another type, and otherwise names
 * compare ignoring case, so beans and Beans tie.
 */
package com.garnelin.treenode;

import java.util.Comparator;

public class TreeNodeComparator implements Comparator<TreeNode>
{

	// Folders before leaves, then by name
	@Override
	public int compare(TreeNode node1, TreeNode node2)
	{
		if (node1.getType() != node2.getType())
		{
			return node1.getType() == TreeNodeType.CONTAINER ? -1 : 1;
		}
		return node1.getName().compareToIgnoreCase(node2.getName());
	}
}
