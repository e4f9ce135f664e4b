/*
 * Leaf node for the literal true; walkers ignore it and toString gives true.
 */
package com.solroro.titanium.tss.core.parsing.ast;

public class TSSTrueNode extends TSSNode
{

	public TSSTrueNode()
	{
		super(TSSNodeType.TRUE);
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

	@Override
	public String toString()
	{
		return "true";
	}
}
