/*
 * Tree node with children, kept as separate lists of leaves and of containers.
 */
package com.garnelin.data.file.tree;

import java.util.List;

public interface ContainerNode extends Node {
	
	
	public List<LeafNode> getChildLeafNodes();
	public List<ContainerNode> getChildContainerNodes();
	

}
