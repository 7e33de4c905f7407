/*
 * Abstract base of the tree-node replies: a node id and an error message, both set-only.
 */
package com.garnelin.treenode.handler;

public abstract class TreeNodeRes
{

	private String id;

	private String error;

	public void setId(String id)
	{
		this.id = id;
	}

	public void setError(String error)
	{
		this.error = error;
	}
}
