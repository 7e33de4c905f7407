/*
 * Tree-node reply to deleting a stored item; only the inherited id and error.
 */
package com.garnelin.treenode.handler;

public class DeleteStorableItemTreeNodeRes extends TreeNodeRes
{

}
