/*
 * Leaf node for the literal null; walkers ignore it and toString gives null.
 */
package com.solroro.titanium.tss.core.parsing.ast;

public class TSSNullNode extends TSSNode
{

	public TSSNullNode()
	{
		super(TSSNodeType.NULL);
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

	@Override
	public String toString()
	{
		return "null";
	}
}
