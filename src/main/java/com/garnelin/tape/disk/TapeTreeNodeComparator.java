/*
 * Orders tape-tree nodes by ascending weight, casting each to DiskTapeTreeNode;
 * DiskTapeTreeNode.getChildren uses it to sort children.
 */
package com.garnelin.tape.disk;

import com.garnelin.tape.TapeTreeNode;

import java.util.Comparator;

public class TapeTreeNodeComparator implements Comparator<TapeTreeNode> {
	public static TapeTreeNodeComparator INSTANCE = new TapeTreeNodeComparator();
	@Override
	public int compare(TapeTreeNode node1, TapeTreeNode node2) {
		long nodeWeight1 = ((DiskTapeTreeNode)node1).getNodeWeight();
		long nodeWeight2 = ((DiskTapeTreeNode)node2).getNodeWeight();
		// Compares explicitly instead of subtracting, which could overflow for long weights.
		if(nodeWeight1 == nodeWeight2) {
			return 0;
		}
		if(nodeWeight1 < nodeWeight2) {
			return -1;
		} else {
			return 1;
		}
	}
}
