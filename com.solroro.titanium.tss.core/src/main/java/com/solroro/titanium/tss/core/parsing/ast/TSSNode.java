/*
 * Base node for the TSS tree that stores its TSSNodeType. Its accept does nothing by default, so
 * walkers skip types without an override, and getText uses toString.
 */
package com.solroro.titanium.tss.core.parsing.ast;

import com.aptana.parsing.ast.ParseNode;

public class TSSNode extends ParseNode
{

	private TSSNodeType nodeType;

	public TSSNode()
	{
		this(TSSNodeType.EMPTY);
	}

	public TSSNode(TSSNodeType type)
	{
		this.nodeType = type;
	}

	public String getLanguage()
	{
		return "com.solroro.contenttype.tss";
	}

	public void accept(TSSTreeWalker walker)
	{
	}

	public short getNodeType()
	{
		return this.nodeType.getIndex();
	}

	public TSSNodeType getType()
	{
		return this.nodeType;
	}

	public String getText()
	{
		return this.toString();
	}
}
