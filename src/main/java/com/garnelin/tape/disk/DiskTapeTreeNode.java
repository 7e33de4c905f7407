/*
 * Models one file or directory in a tape's on-disk tree. Children are loaded from disk lazily and
 * sorted by a numeric weight. Above level 7 a node's weight is built from the ids along its path
 * from level 1, so weights of nodes on the same level can be compared directly; a level-7 node is
 * weighed by its own id only. A NodePathIdentifier supplies the target weight for each level. The
 * two find methods descend toward the first node at or after, or at or before, that target.
 * deleteNodes removes subtrees that lie inside a start/end range and recurses into subtrees on the
 * range's edges.
 */
package com.garnelin.tape.disk;

import com.garnelin.perf.PerformanceMonitor;
import com.garnelin.tape.TapeTreeNode;
import com.garnelin.tape.TapeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class DiskTapeTreeNode implements TapeTreeNode {
	static Logger log = Logger.getLogger(DiskTapeTreeNode.class);
	private TapeTreeNode parent;
	private List<TapeTreeNode> children;
	private String nodeId;
	private int nodeLevel;
	private long nodeWeight;
	
	public DiskTapeTreeNode(int nodeLevel, String nodeId, DiskTapeTreeNode parentNode) {
		this.parent=parentNode;
		this.nodeId =nodeId;
		this.nodeLevel=nodeLevel;
		// The root has no parent and keeps weight 0.
		if(parent!=null) {
			// Below the leaf level the weight is the parent's weight with this node's id appended.
			if(nodeLevel < 7) {
				// Example: parent weight 12 and id "07" give 1207; at level 1 the root's leading 0
				// disappears when parsed.
				this.nodeWeight = Long.parseLong(String.valueOf(parentNode.getNodeWeight())+nodeId);
			} else {
				// A level-7 weight is just the node's own id, so it only orders siblings under the
				// same parent.
				this.nodeWeight = Long.parseLong(nodeId);
			}
		}
	}

	@Override
	public TapeTreeNode findMatchingNodeLeftToRightSearch(NodePathIdentifier nodePathIdentifier) {
		PerformanceMonitor.startTime("DiskTape.findMatchingNodeLeftToRightSearch");
		try {
			TapeTreeNode node = null;
			// An identifier that does not reach the next level ends the descent, and this node is
			// the match.
			String identiferNodeId = nodePathIdentifier.getNodeId(nodeLevel+1);
			if(identiferNodeId == null) {
				node = this;
			} else {
				long identifierNodeWeight = nodePathIdentifier.getNodeWeight(nodeLevel+1);
				List<TapeTreeNode> childNodes = this.getChildren();
				long childNodeIdWeight = 0;
				for (Iterator iterator = childNodes.iterator(); iterator.hasNext();) {
					DiskTapeTreeNode childNode = (DiskTapeTreeNode) iterator.next();
					childNodeIdWeight = childNode.getNodeWeight();
					if(childNodeIdWeight >= identifierNodeWeight) {
						node = childNode.findMatchingNodeLeftToRightSearch(nodePathIdentifier);
						if(node != null) {
							break;
						}
					} 
				}
			}
			return node;
		} finally {
			PerformanceMonitor.endTime("DiskTape.findMatchingNodeLeftToRightSearch");
		}
	}
	
	@Override
	public boolean deleteNodes(NodePathIdentifier startNode, NodePathIdentifier endNode) {
		if(parent != null && isNodeSafelyDeletable(startNode, endNode)) {
			deleteCurrentNode();
			return true;
		} else {
			List<TapeTreeNode> childNodes = getChildren();
			List<TapeTreeNode> childrenInRange = getChildrenInRange(startNode, endNode, childNodes);
			int numChildNodesDeleted = 0;
			for (Iterator iterator = childrenInRange.iterator(); iterator.hasNext();) {
				TapeTreeNode childNodeInRange = (TapeTreeNode) iterator.next();
				boolean nodeDeleted = childNodeInRange.deleteNodes(startNode, endNode);
				if(nodeDeleted) {
					numChildNodesDeleted++;
				}
			}
			if(childNodes.size() == numChildNodesDeleted && parent != null && nodeLevel < 7) {
				deleteCurrentNode();
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Interior nodes need weights strictly inside the bounds, because a node that shares the start
	 * or end weight may hold entries outside the range and must be recursed into instead. Example:
	 * at level 2 with bounds 1205 and 1209, node 1207 is deleted whole, while node 1205 is
	 * descended into. Level-7 nodes include the start bound and exclude the end bound.
	 */
	private boolean isNodeSafelyDeletable(NodePathIdentifier startNodeId, NodePathIdentifier endNodeId) {
		long nodeIdentifierStartWeight = startNodeId.getNodeWeight(nodeLevel);
		long nodeIdentifierEndWeight = endNodeId.getNodeWeight(nodeLevel);
		long thisNodeWeight = getNodeWeight();
		if(nodeLevel < 7) {
			if(thisNodeWeight > nodeIdentifierStartWeight && thisNodeWeight < nodeIdentifierEndWeight) {
				return true;
			} 
		} else {
			if(thisNodeWeight >= nodeIdentifierStartWeight && thisNodeWeight < nodeIdentifierEndWeight) {
				return true;
			}
		}
		return false;
	}
	private void deleteCurrentNode() {
		// Directories are removed with all their contents; IOException is only printed.
		String currentNodePath = TapeUtil.getNodeFilePath(this);
		File currentPathFile = new File(currentNodePath);
		if(currentPathFile.isDirectory()) {
			try {
				FileUtils.deleteDirectory(currentPathFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			currentPathFile.delete();
		}
	}

	/**
	 * Both bounds are inclusive, so children on the edges of the range are also passed to
	 * deleteNodes, which decides whether to remove them whole or recurse.
	 */
	private List<TapeTreeNode> getChildrenInRange(NodePathIdentifier startNodeIdentifier,
			NodePathIdentifier endNodeIdentifier, List<TapeTreeNode> childNodes) {
		List<TapeTreeNode> childrenInRange = new ArrayList<TapeTreeNode>();
		if(!childNodes.isEmpty()) {
			for (Iterator iterator = childNodes.iterator(); iterator.hasNext();) {
				DiskTapeTreeNode childNode = (DiskTapeTreeNode) iterator.next();
				long startNodeIdentifierWeight = startNodeIdentifier.getNodeWeight(nodeLevel+1);
				if(childNode.getNodeWeight() >= startNodeIdentifierWeight) {
					long endNodeIdentifierWeight = endNodeIdentifier.getNodeWeight(nodeLevel+1);
					if(childNode.getNodeWeight() <= endNodeIdentifierWeight) {
						childrenInRange.add(childNode);
					}
				}
			}
		}
		return childrenInRange;
	}

	@Override
	public TapeTreeNode getParent() {
		return parent;
	}

	@Override
	public List<TapeTreeNode> getChildren() {
		// Reads the directory once and caches the list in the field. A node that is a plain file
		// gets an empty list.
		if(children == null) {
			String currentNodePath = TapeUtil.getNodeFilePath(this);
			File currentPathFile = new File(currentNodePath);
			children = new ArrayList<TapeTreeNode>();
			if(currentPathFile.isDirectory()) {
				File[] childFiles = currentPathFile.listFiles();
				if(null!= childFiles) {
					for (int i = 0; i < childFiles.length; i++) {
						File file = childFiles[i];
						DiskTapeTreeNode diskTapeTreeNode = new DiskTapeTreeNode(this.nodeLevel+1, file.getName(),this);
						children.add(diskTapeTreeNode);
					}
				}
				// listFiles gives no order, and both find methods depend on ascending weight.
				Collections.sort(children,TapeTreeNodeComparator.INSTANCE);
			}
		}
		return children;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}
	@Override
	public int getNodeLevel() {
		return nodeLevel;
	}

	@Override
	public TapeTreeNode findMatchingNodeRightToLeftSearch(NodePathIdentifier nodePathIdentifier) {
		try{
			PerformanceMonitor.startTime("DiskTape.findMatchingNodeRightToLeftSearch");
			TapeTreeNode node = null;
			String identiferNodeId = nodePathIdentifier.getNodeId(nodeLevel+1);
			if(identiferNodeId == null) {
				node = this;
			} else {
				long identifierNodeWeight = nodePathIdentifier.getNodeWeight(nodeLevel+1);
				List<TapeTreeNode> childNodes = this.getChildren();
				long childNodeIdWeight = 0;
				for (int n=childNodes.size()-1 ; n >= 0 ; n--) {
					DiskTapeTreeNode childNode = (DiskTapeTreeNode) childNodes.get(n);
					childNodeIdWeight = childNode.getNodeWeight();
					if(childNodeIdWeight <= identifierNodeWeight) {
						node = childNode.findMatchingNodeRightToLeftSearch(nodePathIdentifier);
						if(node != null) {
							break;
						}
					} 
				}
			}
			return node;
		} finally{
			PerformanceMonitor.endTime("DiskTape.findMatchingNodeRightToLeftSearch");
		}
	}
	

	@Override
	public String toString() {
		// Uses only the cached child list and shows 0 before the children are loaded, so it does
		// not touch the disk.
		int numChildren=0;
		if(children!=null) {
			numChildren = children.size();
		}
		String parentName = null;
		if(parent != null) {
			parentName = parent.getNodeId();
		}
		return "DiskTapeTreeNode [parent=" + parentName + ", childrenNum=" + numChildren + ", nodeId="
				+ nodeId + ", nodeLevel=" + nodeLevel + "]";
	}

	public long getNodeWeight() {
		return nodeWeight;
	}
}
