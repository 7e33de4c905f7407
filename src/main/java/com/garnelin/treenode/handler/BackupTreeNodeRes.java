/*
 * Tree-node reply to a backup, adding the dest path to id and error.
 */
package com.garnelin.treenode.handler;

public class BackupTreeNodeRes extends TreeNodeRes
{

	private String dest;

	public void setDest(String dest)
	{
		this.dest = dest;
	}
}
