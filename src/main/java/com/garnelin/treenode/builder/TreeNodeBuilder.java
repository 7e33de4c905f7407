/*
 * populateTreeNode returns the node for an id (or null), optionally with sorted children, and
 * getNewTreeNode supplies an empty node.
 */
package com.garnelin.treenode.builder;

import com.garnelin.treenode.TreeNode;

import java.util.Comparator;
import java.util.List;

public abstract class TreeNodeBuilder {
	
	
	public abstract TreeNode populateTreeNode(String id, List<String> expandedTreeNodes, boolean addChildren, Comparator<TreeNode> childSortComparator);
	
	
	public abstract TreeNode getNewTreeNode();


}
