/*
 * Tree-node reply to updating a stored item, with only the inherited id and error.
 */
package com.garnelin.treenode.handler;

public class UpdateStorableItemTreeNodeRes extends TreeNodeRes
{

}
