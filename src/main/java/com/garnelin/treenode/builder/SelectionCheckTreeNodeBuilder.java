package com.garnelin.treenode.builder;

import com.garnelin.treenode.TreeNode;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

/**
 * File system node whose selectable flag is decided by the requested id.
 */
public class SelectionCheckTreeNodeBuilder extends FileSystemTreeNodeBuilder {
	
	
	public SelectionCheckTreeNodeBuilder(Path basePath) {
		super(basePath);
	}
	
	
	@Override
	public TreeNode populateTreeNode(String id, List<String> expandedTreeNodes, boolean addChildren, Comparator<TreeNode> childSortComparator) {
		
		// Create and return the tree node contained in id (path)
		TreeNode node = super.populateTreeNode(id, expandedTreeNodes, addChildren, childSortComparator);
		
		// A null result from the parent builder is returned unchanged.
		if (node != null) {
			
			// Tree nodes whose id starts with DiskTape or SearchIndex are not selectable
			if (!id.startsWith("DiskTape") && !id.startsWith("SearchIndex")) { 
				node.setSelectable(true);
			} else {
				node.setSelectable(false);
			}
			
		}
		
		return node;
		
	}

}
