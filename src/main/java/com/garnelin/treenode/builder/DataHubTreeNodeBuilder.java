/*
 * Builds the DataHub branch of the tree, but only when Configuration reports this process as a
 * data hub node; otherwise every request yields null. An empty id returns just the root, marked as
 * not yet populated. The id "DATAHUBSTATE" returns the same root with one leaf per tape state from
 * the RoundRobinTapeStateHolder singleton, sorted with the caller's comparator. Each call builds
 * fresh nodes, so no tree state is shared between requests.
 */
package com.garnelin.treenode.builder;

import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.treenode.TreeNode;
import com.garnelin.treenode.TreeNodeDataType;
import com.garnelin.treenode.TreeNodeType;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DataHubTreeNodeBuilder extends TreeNodeBuilder {
	
	
	/**
	 * Captured once when the builder is created; every call reads the data hub flag from this
	 * instance.
	 */
	private Configuration configuration = Configuration.getInstance();
	
	
	@Override
	public TreeNode populateTreeNode(String id, List<String> expandedTreeNodes, boolean addChildren, Comparator<TreeNode> childSortComparator) {
		
		if (configuration.isDataHubNode()) {
			
			if (StringUtils.isEmpty(id)) {
				// Create and return the data hub node, with no children
				TreeNode parent = getDataHubRootNode();
				return parent;
			} 
			else {
				// this request is for tape state
				
				if (id.equals("DATAHUBSTATE")) {
					
					// Create and return the data hub node with the tape state children, organization tape nodes not added
					TreeNode parent = getDataHubRootNode();
					
					RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();
					List<TapeState> tapeStateList = holder.getTapeStateList(); 
					
					Iterator iterator = tapeStateList.iterator();
					while(iterator.hasNext()) {
						
						TapeState tapeState = (TapeState)iterator.next();
						TreeNode tapeStateNode = getTreeNodeForTapeState(tapeState);
						parent.getChildren().add(tapeStateNode);
						// Set inside the loop, so an empty tape state list leaves the root flagged
						// as not populated.
						parent.setChildrenAdded(true);
						
					}
					
					Collections.sort(parent.getChildren(), childSortComparator);
					
					return parent;
					
				} 
				else {
					// Unknown data hub tree node request, not supported, do nothing and return null
				}
				
			}
			
			
		} 
		else {
			// data hub node not expected, do not add any node, and return null
		}
		
		return null;
		
	}
	
	
	/**
	 * The node id keeps the full tape id. The display name drops everything up to and including
	 * the first "/known/" (7 characters), or failing that the first "/anonymous/" (11 characters).
	 * For example, "a/known/t1" shows as "t1", and an id with neither marker is shown unchanged.
	 */
	private TreeNode getTreeNodeForTapeState(TapeState tapeState) {
		
		TreeNode tapeNode = new TreeNode();
		tapeNode.setId("DATAHUBSTATE/" + tapeState.getTapeId());
		String tapeId = tapeState.getTapeId();
		String name = tapeId;
		if (tapeId.indexOf("/known/") != -1) {
			name = tapeId.substring(tapeId.indexOf("/known/") + 7);
		}
		else if (tapeId.indexOf("/anonymous/") != -1) {
			name = tapeId.substring(tapeId.indexOf("/anonymous/") + 11);
		}
		tapeNode.setName(name);
		tapeNode.setIcon("/images/jstree/tape.png");
		tapeNode.setType(TreeNodeType.LEAF);
		tapeNode.setDataType(TreeNodeDataType.DATAHUBTAPE);
		
		return tapeNode;
		
	}
	
	
	/**
	 * Labels an organization as name_id: name "sales" with id "42" gives "sales_42". A null or
	 * empty name shows just the id, and the folder is marked not yet populated.
	 */
	private TreeNode getTreeNodeForOrganization(OrganizationJson organizationJson) {
		
		TreeNode organizationNode = new TreeNode();
		organizationNode.setId("DATAHUBSTATE/" + organizationJson.getId());
		// Show organization tape nodes as name followed by identifier
		String name = organizationJson.getId();
		if (!StringUtils.isEmpty(organizationJson.getName())) {
			name = organizationJson.getName() + "_" + organizationJson.getId();
		}
		organizationNode.setName(name);
		organizationNode.setIcon("/images/jstree/org.png");
		organizationNode.setType(TreeNodeType.CONTAINER);
		organizationNode.setDataType(TreeNodeDataType.DATAHUBFOLDER);
		organizationNode.setChildrenAdded(false);
		
		return organizationNode;
		
	}
	
	
	private TreeNode getDataHubRootNode() {
		
		TreeNode parent = new TreeNode();
		parent.setId("DATAHUBSTATE");
		parent.setName("DataHub");
		parent.setIcon("/images/jstree/hub.png");
		parent.setType(TreeNodeType.CONTAINER);
		parent.setDataType(TreeNodeDataType.DATAHUBFOLDER);
		parent.setChildrenAdded(false);
		
		return parent;
		
	}
	
	
	public TreeNode getNewTreeNode() {
		
		TreeNode node = new TreeNode();
		return node;
		
	}
 

}
