/*
 * Contract for data file tree nodes: a name, a file path, and a lookup of a node by path within
 * the subtree.
 */
package com.garnelin.data.file.tree;

import com.garnelin.data.file.FilePath;

public interface Node {

	public String getName();
	public FilePath getFilePath(); 
	public Node findNodeWithPath(String path); 
	
}
