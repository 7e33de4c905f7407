/*
 * Tree node without children; it adds nothing to Node.
 */
package com.garnelin.data.file.tree;

public interface LeafNode extends Node{
	
}
