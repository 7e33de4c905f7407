/*
 * Node of a browsable tree: id, display name, icon, value, a type and data type, an open state and
 * a list of child nodes. Builders fill a node through its setters and add children to the list
 * returned by getChildren; TreeNodeComparator orders siblings by type and name. dataType starts
 * GENERIC, state starts closed, and children starts empty.
 */
package com.garnelin.treenode;

import java.util.ArrayList;
import java.util.List;

public class TreeNode
{

	private String id;

	private String name;

	private String icon;

	private String value;

	private TreeNodeType type;

	// Nodes whose builder sets no data type (e.g. plain files and folders) are generic
	private TreeNodeDataType dataType = TreeNodeDataType.GENERIC;

	private State state = new State();

	/**
	 * Returned directly by getChildren, so children are added in place; never null unless
	 * replaced.
	 */
	private List<TreeNode> children = new ArrayList<TreeNode>();

	/**
	 * False until setChildrenAdded(true) is called.
	 */
	private boolean childrenAdded;

	/**
	 * Set-only; false unless a builder marks the node selectable.
	 */
	private boolean selectable;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public TreeNodeType getType()
	{
		return type;
	}

	public void setType(TreeNodeType type)
	{
		this.type = type;
	}

	public TreeNodeDataType getDataType()
	{
		return dataType;
	}

	public void setDataType(TreeNodeDataType dataType)
	{
		this.dataType = dataType;
	}

	public State getState()
	{
		return state;
	}

	public List<TreeNode> getChildren()
	{
		return children;
	}

	public boolean isChildrenAdded()
	{
		return childrenAdded;
	}

	public void setChildrenAdded(boolean childrenAdded)
	{
		this.childrenAdded = childrenAdded;
	}

	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
	}

	// The jsTree node state
	public static class State
	{

		/**
		 * False by default, so a node starts closed unless setOpened(true) is called.
		 */
		private boolean opened;

		public void setOpened(boolean opened)
		{
			this.opened = opened;
		}
	}
}
