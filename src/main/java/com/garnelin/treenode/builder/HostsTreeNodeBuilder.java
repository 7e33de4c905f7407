/*
 * Builds the Hosts folder with one container per host string. Its static helpers encode a host
 * into node ids as "host_<host>/<id>" and decode it again, so ids from several hosts can live in
 * one tree.
 */
package com.garnelin.treenode.builder;

import com.garnelin.treenode.TreeNode;
import com.garnelin.treenode.TreeNodeDataType;
import com.garnelin.treenode.TreeNodeType;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class HostsTreeNodeBuilder extends TreeNodeBuilder {
	
	
	private List<String> hosts;
	
	
	public HostsTreeNodeBuilder(List<String> hosts) {
		this.hosts = hosts;
	}
	
	
	/**
	 * Ignores its arguments. Hosts appear in list order, unsorted, and no id is set on the folder
	 * itself.
	 */
	@Override
	public TreeNode populateTreeNode(String id, List<String> expandedTreeNodes, boolean addChildren, Comparator<TreeNode> childSortComparator) {
		
		// Host folder (definiton) node
		TreeNode node = new TreeNode();
		node.setType(TreeNodeType.CONTAINER);
		node.setName("Hosts");
		node.setChildrenAdded(true);
		node.getState().setOpened(true);
		node.setDataType(TreeNodeDataType.HOSTFOLDER);
		node.setIcon("/images/jstree/icon-servers.png");
		
		// Append child host nodes
		Iterator iterator = hosts.iterator();
		while(iterator.hasNext()) {
			
			String hostAndPort = (String)iterator.next();
			
			TreeNode child = getTreeNodeForHost(hostAndPort);
			
			node.getChildren().add(child);
			
		}
		
		return node;
		
	}
	
	
	public TreeNode getTreeNodeForHost(String host) {
		
		TreeNode child = getNewTreeNode();
		child.setId("host_" + host);
		child.setName(host);
		child.setIcon("/images/jstree/icon-server.png");
		child.setType(TreeNodeType.CONTAINER);
		child.setDataType(TreeNodeDataType.HOST);
		return child;
		
	}
	
	
	public TreeNode getNewTreeNode() {
		
		TreeNode node = new TreeNode();
		return node;
		
	}
	
	
	public boolean idIsForHosts(String id) {
		
		if (id.startsWith("host_")) {
			return true;
		} else {
			return false;
		}
		
	}
	
	
	/**
	 * Returns the text after the first '/', or an empty string when there is none:
	 * "host_a:80/Beans" gives "Beans", and "host_a:80" gives "".
	 */
	public static String removeHostIdentifierFromId(String id) {
		
		if (id.indexOf("/") != -1) {
			return id.substring(id.indexOf("/") + 1);
		} 
		else {
			return "";
		}	
		
	}
	
	
	/**
	 * Takes the part before the first '/' (or the whole id if there is none) and drops its first 5
	 * characters, the length of "host_". For example, "host_a:80/Beans" gives "a:80". An id
	 * shorter than 5 characters throws StringIndexOutOfBoundsException.
	 */
	public static String getHostFromId(String id) {
		
		String host = null;
		if (id.indexOf("/") != -1) {
			host = id.substring(0, id.indexOf("/"));
			// Remove the host_ prefix from the id
			host = host.substring(5);
		} 
		else {
			// remove the host_ prefix from the id
			host = id.substring(5);
		}
		
		return host;
		
	}
	
	
	/**
	 * Rewrites ids recursively over the whole subtree, so every descendant can be traced back to
	 * its host. Calling it twice on the same tree stacks a second prefix.
	 */
	public static void addHostIdToTreeNode(TreeNode treeNode, String host) {
		
		// Prepend the host to the treeNode id
		// The ID is going to be in the format of host_<host>/<original id>
		treeNode.setId("host_" + host + "/" + treeNode.getId());
		
		List<TreeNode> children = treeNode.getChildren();
		Iterator iterator = children.iterator();
		while(iterator.hasNext()) {
			TreeNode treeNode2 = (TreeNode)iterator.next();
			addHostIdToTreeNode(treeNode2, host);
		}
		
	}
	
	
}
