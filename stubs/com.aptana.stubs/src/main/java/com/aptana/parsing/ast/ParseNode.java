// Stand-in for the base IDE's parse-tree node: a beaver symbol with ordered children.
package com.aptana.parsing.ast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import beaver.Symbol;

public abstract class ParseNode extends Symbol implements IParseNode
{
	private final List<IParseNode> children = new ArrayList<IParseNode>();
	private IParseNode parent;

	public int getChildCount()
	{
		return children.size();
	}

	public IParseNode getChild(int index)
	{
		return (index >= 0 && index < children.size()) ? children.get(index) : null;
	}

	public IParseNode[] getChildren()
	{
		return children.toArray(new IParseNode[children.size()]);
	}

	public IParseNode getParent()
	{
		return parent;
	}

	public void addChild(IParseNode child)
	{
		children.add(child);
		if (child instanceof ParseNode)
		{
			((ParseNode) child).parent = this;
		}
	}

	public void setChildren(IParseNode[] nodes)
	{
		children.clear();
		for (IParseNode node : nodes)
		{
			addChild(node);
		}
	}

	/**
	 * Sets the node's source offsets.
	 */
	public void setLocation(int startOffset, int endOffset)
	{
		this.start = startOffset;
		this.end = endOffset;
	}

	public short getNodeType()
	{
		return 0;
	}

	public String getText()
	{
		return toString();
	}

	public Iterator<IParseNode> iterator()
	{
		return Arrays.asList(getChildren()).iterator();
	}
}
