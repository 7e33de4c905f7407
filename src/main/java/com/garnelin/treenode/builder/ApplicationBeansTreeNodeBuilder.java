/*
 * Builds a fixed "Beans" tree for the admin view. The root container is opened and marked as fully
 * populated. It holds, in this order, a Configuration leaf, a Cache Utilization folder, a Sensors
 * folder and a Performance Monitor leaf. The two folders are filled at build time with one leaf
 * per in-memory cache reported by AdminUtils and one leaf per sensor in the static
 * CacheUtil.sensors list. Nothing is kept between calls, so each call reflects the current caches
 * and sensors.
 */
package com.garnelin.treenode.builder;

import com.garnelin.admin.AdminUtils;
import com.garnelin.data.sensor.DataRateSensor;
import com.garnelin.data.util.cache.CacheUtil;
import com.garnelin.data.util.cache.InMemoryCache;
import com.garnelin.treenode.TreeNode;
import com.garnelin.treenode.TreeNodeDataType;
import com.garnelin.treenode.TreeNodeType;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ApplicationBeansTreeNodeBuilder extends TreeNodeBuilder {
	
	
	/**
	 * Ignores all four arguments and builds the whole tree in one pass. Children are not sorted,
	 * so they keep insertion order.
	 */
	@Override
	public TreeNode populateTreeNode(String id, List<String> expandedTreeNodes, boolean addChildren, Comparator<TreeNode> childSortComparator) {
		
		// beans node
		TreeNode node = new TreeNode();
		node.setType(TreeNodeType.CONTAINER);
		node.setName("Beans");
		node.setId("Beans");
		node.setChildrenAdded(true);
		node.getState().setOpened(true);
		node.setDataType(TreeNodeDataType.BEANFOLDER);
		node.setIcon("/images/jstree/beans.png");
		
		// configuration bean node
		TreeNode child = new TreeNode();
		child.setId("CONFIGURATION");
		child.setName("Configuration");
		child.setIcon("/images/jstree/beans.png");
		// The value holds the fully qualified class name as plain text, not a URL.
		child.setValue("com.garnelin.data.util.Configuration");
		child.setType(TreeNodeType.LEAF);
		child.setDataType(TreeNodeDataType.BEAN);
		node.getChildren().add(child);
		
		// caches bean node
		child = new TreeNode();
		child.setId("CACHEUSE");
		child.setName("Cache Utilization");
		child.setIcon("/images/jstree/beans.png");
		child.setType(TreeNodeType.CONTAINER);
		child.setDataType(TreeNodeDataType.BEANFOLDER);
		// The folder is marked as populated before its children are attached; addCacheTreeNodes
		// fills it before it is returned. An empty cache list leaves a populated but childless
		// folder.
		child.setChildrenAdded(true);
		
		addCacheTreeNodes(child);
		
		node.getChildren().add(child);
		
		// sensors bean node
		child = new TreeNode();
		child.setId("SENSOR");
		child.setName("Sensors");
		child.setIcon("/images/jstree/beans.png");
		child.setType(TreeNodeType.CONTAINER);
		child.setDataType(TreeNodeDataType.BEANFOLDER);
		child.setChildrenAdded(true);
		
		addSensorTreeNodes(child);
		
		node.getChildren().add(child);
		
		// performance monitor bean
		child = new TreeNode();
		child.setId("PERFORMANCE");
		child.setName("Performance Monitor");
		child.setIcon("/images/jstree/beans.png");
		child.setType(TreeNodeType.LEAF);
		child.setDataType(TreeNodeDataType.BEAN);
		node.getChildren().add(child);
		
		return node;
		
	}
	
	
	/**
	 * Adds one BEAN leaf per used in-memory cache. A cache named "users" gets id
	 * "CACHENAME:users", which keeps it apart from the "SENSOR:" ids.
	 */
	private void addCacheTreeNodes(TreeNode cachesNode) {
		
		List<InMemoryCache> usedInMemoryCaches = AdminUtils.getUsedInMemoryCaches();
				 
		Iterator iterator = usedInMemoryCaches.iterator();
		while(iterator.hasNext()) {
			
			InMemoryCache inMemoryCache = (InMemoryCache)iterator.next();
			TreeNode child = new TreeNode();
			child.setId("CACHENAME:" + inMemoryCache.getName());
			child.setName(inMemoryCache.getName());
			child.setIcon("/images/jstree/cache.png");
			child.setType(TreeNodeType.LEAF);
			child.setDataType(TreeNodeDataType.BEAN);
			
			cachesNode.getChildren().add(child);
			
		}
		
	}
	
	
	/**
	 * Same pattern for the Sensors folder passed in: a sensor named "ingest" gets id
	 * "SENSOR:ingest".
	 */
	private void addSensorTreeNodes(TreeNode cachesNode) {
		
		List<DataRateSensor> sensors = CacheUtil.sensors;
		 
		Iterator iterator = sensors.iterator();
		while(iterator.hasNext()) {
			
			DataRateSensor dataRateSensor = (DataRateSensor)iterator.next();
			TreeNode child = new TreeNode();
			child.setId("SENSOR:" + dataRateSensor.getName());
			child.setName(dataRateSensor.getName());
			child.setIcon("/images/jstree/org.png");
			child.setType(TreeNodeType.LEAF);
			child.setDataType(TreeNodeDataType.BEAN);
			
			cachesNode.getChildren().add(child);
			
		}
		
	}
	
	
	public TreeNode getNewTreeNode() {
		
		TreeNode node = new TreeNode();
		return node;
		
	}
 

}
