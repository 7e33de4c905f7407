/*
 * Tree-node reply to a delete, with nothing beyond the inherited id and error.
 */
package com.garnelin.treenode.handler;

public class DeleteTreeNodeRes extends TreeNodeRes
{

}
