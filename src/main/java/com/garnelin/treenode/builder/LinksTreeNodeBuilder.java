/*
 * Builds the Links folder of admin shortcuts for one host; each leaf's value is a plain http URL
 * to a page on that host. Two links are always present. A search application node adds
 * debug-information on/off links, and if it is also not the enterprise version it adds
 * maintenance, captcha on/off and throttle links, so the folder holds 2, 4 or 8 leaves. The
 * standard populateTreeNode returns null, so callers must use the host overload.
 */
package com.garnelin.treenode.builder;

import com.garnelin.data.util.Configuration;
import com.garnelin.treenode.TreeNode;
import com.garnelin.treenode.TreeNodeDataType;
import com.garnelin.treenode.TreeNodeType;

import java.util.Comparator;
import java.util.List;

public class LinksTreeNodeBuilder extends TreeNodeBuilder {
	
	
	/**
	 * Singleton captured at construction; both feature flags are read from it on each build.
	 */
	private Configuration configuration = Configuration.getInstance();
	
	
	@Override
	public TreeNode populateTreeNode(String id, List<String> expandedTreeNodes, boolean addChildren, Comparator<TreeNode> childSortComparator) {
		
		// Not supported, links are built by populateTreeNode(String host)
		return null;
		
	}
	
	
	public TreeNode populateTreeNode(String host) {
		
    	// Read once up front so both enterprise checks below see the same value within one build.
    	boolean enterpriseVersion = configuration.isEnterpriseVersion();
    	
    	// Links folder node
		TreeNode node = new TreeNode();
		node.setType(TreeNodeType.CONTAINER);
		node.setName("Links");
		node.setId("Links");
		node.setChildrenAdded(true);
		node.getState().setOpened(true);
		node.setDataType(TreeNodeDataType.LINKSFOLDER);
		node.setIcon("/images/jstree/actvityMonitor.png");
		
		// Node for performance monitor
		TreeNode child = new TreeNode();
		child.setId("Links/PERFORMANCE");
		child.setName("Performance Monitor");
		child.setIcon("/images/jstree/settings.png");
		child.setValue("http://" + host + "/admin/monitor/performance.jsp");
		child.setType(TreeNodeType.LEAF);
		child.setDataType(TreeNodeDataType.LINK);
		node.getChildren().add(child);
		
		// Node for caches utilization
		child = new TreeNode();
		child.setId("Links/CACHE");
		child.setName("Cache Utilization");
		child.setIcon("/images/jstree/settings.png");
		child.setValue("http://" + host + "/admin/cache.jsp");
		child.setType(TreeNodeType.LEAF);
		child.setDataType(TreeNodeDataType.LINK);
		node.getChildren().add(child);
		
		// The debug links sit outside the enterprise checks, so enterprise search nodes still get
		// them.
		if (configuration.isSearchApplicationNode()) {
			
			if (!enterpriseVersion) {
				
				// Node for maintenance mode on and off
				child = new TreeNode();
				child.setId("Links/Maintenance");
				child.setName("Maintenance OnOFF");
				child.setIcon("/images/jstree/settings.png");
				child.setValue("http://" + host + "/admin/maintenanceONOFF.jsp");
				child.setType(TreeNodeType.LEAF);
				child.setDataType(TreeNodeDataType.LINK);
				node.getChildren().add(child);
				
				// Node for captcha on
				child = new TreeNode();
				child.setId("Links/CaptchaOn");
				child.setName("Captcha On");
				child.setIcon("/images/jstree/settings.png");
				child.setValue("http://" + host + "/control/captchaON.jsp");
				child.setType(TreeNodeType.LEAF);
				child.setDataType(TreeNodeDataType.LINK);
				node.getChildren().add(child);
				
				// Node for captcha off
				child = new TreeNode();
				child.setId("Links/CaptchaOFF");
				child.setName("Captcha OFF");
				child.setIcon("/images/jstree/settings.png");
				child.setValue("http://" + host + "/control/captchaOFF.jsp");
				child.setType(TreeNodeType.LEAF);
				child.setDataType(TreeNodeDataType.LINK);
				node.getChildren().add(child);
				
			}
			
			// Node for including debug info on page ON
			child = new TreeNode();
			child.setId("Links/DebugInfoOnPageOn");
			child.setName("Display debug information on page ON.");
			child.setIcon("/images/jstree/settings.png");
			child.setValue("http://" + host + "/control/debugInfoOnPageON.jsp");
			child.setType(TreeNodeType.LEAF);
			child.setDataType(TreeNodeDataType.LINK);
			node.getChildren().add(child);
			
			// Node for including debug info on page OFF
			child = new TreeNode();
			child.setId("Links/DebugInfoOnPageOFF");
			child.setName("Display debug information on page OFF.");
			child.setIcon("/images/jstree/settings.png");
			child.setValue("http://" + host + "/control/debugInfoOnPageOFF.jsp");
			child.setType(TreeNodeType.LEAF);
			child.setDataType(TreeNodeDataType.LINK);
			node.getChildren().add(child);
			
			// Checked again here rather than merged with the first check, so the throttle link
			// follows the debug links in child order.
			if (!enterpriseVersion) {
				
				// Node for throttling a search session
				child = new TreeNode();
				child.setId("Links/ThrottleSearch");
				child.setName("Throttle search for current session, use the 'throttle' request parameter to set throttle.");
				child.setIcon("/images/jstree/settings.png");
				child.setValue("http://" + host + "/control/throttleSearch.jsp");
				child.setType(TreeNodeType.LEAF);
				child.setDataType(TreeNodeDataType.LINK);
				node.getChildren().add(child);
				
			}
			
		}
		
		return node;
		
	}
	
	
	public TreeNode getNewTreeNode() {
		
		TreeNode node = new TreeNode();
		return node;
		
	}
 

}
