/*
 * Reply holding a list of tree nodes, empty at first and filled in place through the getter.
 */
package com.garnelin.treenode.handler;

import com.garnelin.treenode.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDataTreeNodeResponse
{

	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	public List<TreeNode> getTreeNodes()
	{
		return treeNodes;
	}
}
