/*
 * Single file in the data file tree. A path lookup matches it only when the path equals its own,
 * since it has no children to search.
 */
package com.garnelin.data.file.tree;

import com.garnelin.data.file.FilePath;

import java.io.Serializable;

public class DataFileLeafNode extends DataFileNode implements LeafNode, Serializable {

	public DataFileLeafNode(String name, FilePath path) {
		super(name, path);
	}

	@Override
	public Node findNodeWithPath(String path) {
		if (this.getFilePath().equals(path)) {
			return this;
		}
		return null;
	}

	
}
