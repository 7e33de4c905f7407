package com.garnelin.treenode.builder;

import com.garnelin.data.util.IndexUtil;
import com.garnelin.treenode.TreeNode;
import com.garnelin.treenode.TreeNodeType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Builds nodes for files and folders under basePath; node ids are paths relative to basePath, with
 * / separators.
 */
public class FileSystemTreeNodeBuilder extends TreeNodeBuilder {
	
	
	static Logger log = Logger.getLogger(FileSystemTreeNodeBuilder.class);
	
	
	private Path basePath;
	
	
	public FileSystemTreeNodeBuilder(Path basePath) {
		this.basePath = basePath;
	}
	
	
	@Override
	public TreeNode populateTreeNode(String id, List<String> expandedTreeNodes, boolean addChildren, Comparator<TreeNode> childSortComparator) {
		
		// Ids that are absolute, contain ".." or have a root (such as a drive letter) get null.
		if (id.startsWith("/") || id.contains("..") || basePath.getFileSystem().getPath(id).getRoot() != null) {
			String errorMessage = "Attempty to access:" + id + " returning null";
			log.warn(errorMessage);
			return null;
		}
		
		// Create and return the tree node contained in id (path)
		
		Path idPath = basePath.resolve(id);
		if (Files.exists(idPath)) {
			
			TreeNode node = getNewTreeNode();
			node.setId(id);
			
			Path fileName = idPath.getFileName();
			node.setName(fileName.toString());
			
			if (Files.isDirectory(idPath)) {
				// Stays 0 if the directory changes while it is being measured, so the name then
				// shows a zero size.
				long sizeOfDirectory = 0l;
				try {
					sizeOfDirectory = FileUtils.sizeOfDirectory(idPath.toFile());
				}
				catch (Exception e) {
					// Can happen as entries are constantly getting deleted when data is injested in the data hub
					log.error("Can happen as entries are constantly getting deleted when data is injested in the data hub:" + e.getMessage());
				}
				appendDirectorySizeToNodeName(node, sizeOfDirectory);
				
				node.setType(TreeNodeType.CONTAINER);
				node.setIcon("/images/jstree/folder.png");
				
				// A folder opens when its children are being added now, or when the client lists
				// its id among the expanded nodes.
				if (addChildren) {
					// Open the folder when children are added
					node.getState().setOpened(true);
				} 
				
				else if (expandedTreeNodes.contains(node.getId())) {	
					
					// Open the node as it was open before
					node.getState().setOpened(true);
					
				}
				
			} 
			
			else {
				
				node.setType(TreeNodeType.LEAF);
				node.setIcon("/images/jstree/file2.png");
				
				long sizeOfDirectory = idPath.toFile().length();
				appendDirectorySizeToNodeName(node, sizeOfDirectory);
				
			}
			
			if (addChildren) {
				
				// Set for files too, though only folders get children.
				node.setChildrenAdded(true);
				
				// Add the immediate children to this tree node
				if (Files.isDirectory(idPath)) {
					try (Stream<Path> childFiles = Files.list(idPath)) {
						
						Iterator<Path> childFilesIterator = childFiles.iterator();
						while (childFilesIterator.hasNext()) {
							
							Path childPath = (Path)childFilesIterator.next();
							
							if (childPath.getFileName().toString().equalsIgnoreCase(".svn")) {
								// always ignore the .svn folder
								continue;
							}
							
							// Child ids are relative to basePath, not to this node.
							Path relativeChildPath = basePath.relativize(childPath);
							
							TreeNodeBuilder builder = TreeNodeUtil.getTreeNodeBuilder(relativeChildPath.toString());
							
							String childNodeId = relativeChildPath.toString();
							
							// childNodeId may contain windows separator \ instead of /, change this
							childNodeId = childNodeId.replaceAll("\\\\", "/");
							
							// Children are built one level deep only, each by its own builder, and
							// keep their open state from expandedTreeNodes; nulls are dropped.
							TreeNode childNode = builder.populateTreeNode(childNodeId, expandedTreeNodes, false, childSortComparator);
							if (childNode != null) {
								node.getChildren().add(childNode);
							}
							
						}
						
						// Without a comparator the children keep the order Files.list gave, which
						// is unspecified.
						if (!node.getChildren().isEmpty() && childSortComparator != null) {
							Collections.sort(node.getChildren(), childSortComparator);
						}
						
					} catch (IOException e) {
						
						// A failed listing still returns the node, with any children added before
						// the failure.
						e.printStackTrace();
						
					}
					
				}
				
			}
			
			return node;
			
		} 
		else {
			// The id does not resolve to a file system path entry
			return null;
		}
		
	}
	

	/**
	 * Two spaces separate the name from the size in parentheses.
	 */
	private void appendDirectorySizeToNodeName(TreeNode node, long size) {
		
		// Append the size of the directory as (395MB e.g.)
		node.setName(node.getName() + "  (" + IndexUtil.humanReadableByteCount(size, true) + ")");
		
	}
	
	
	public TreeNode getNewTreeNode() {
		
		TreeNode node = new TreeNode();
		return node;
		
	} 

}
