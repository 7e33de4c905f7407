/*
 * Tree-node reply that also carries the fetched item as any object.
 */
package com.garnelin.treenode.handler;

public class GetStorableItemTreeNodeRes extends TreeNodeRes
{

	private Object item;

	public void setItem(Object item)
	{
		this.item = item;
	}
}
