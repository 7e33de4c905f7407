/*
 * Node of a tape's storage tree, one level per path part. It offers directional searches and range
 * deletion keyed by NodePathIdentifier, plus parent, children, id and level access.
 */
package com.garnelin.tape;

import com.garnelin.tape.disk.NodePathIdentifier;

import java.util.List;

public interface TapeTreeNode {

	TapeTreeNode findMatchingNodeLeftToRightSearch(NodePathIdentifier maxPathId);

	TapeTreeNode findMatchingNodeRightToLeftSearch(
			NodePathIdentifier endNodePathIdentifier);

	boolean deleteNodes(NodePathIdentifier startNodePathIdentifier,
			NodePathIdentifier endNodePathIdentifier);

	TapeTreeNode getParent();

	List<TapeTreeNode> getChildren();

	String getNodeId();
	
	int getNodeLevel();
}
