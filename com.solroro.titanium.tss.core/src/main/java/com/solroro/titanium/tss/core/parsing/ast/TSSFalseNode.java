/*
 * Leaf node for the literal false; walkers ignore it and toString gives false.
 */
package com.solroro.titanium.tss.core.parsing.ast;

public class TSSFalseNode extends TSSNode
{

	public TSSFalseNode()
	{
		super(TSSNodeType.FALSE);
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

	@Override
	public String toString()
	{
		return "false";
	}
}
