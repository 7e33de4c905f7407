/*
 * Tree node kind; only CONTAINER nodes get a children field when serialized.
 */
package com.garnelin.treenode;

public enum TreeNodeType
{
    CONTAINER,
    LEAF
}
