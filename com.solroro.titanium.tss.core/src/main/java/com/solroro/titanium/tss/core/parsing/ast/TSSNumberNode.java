/*
 * Leaf node for a number that keeps the parsed text as written, so toString returns it unchanged.
 */
package com.solroro.titanium.tss.core.parsing.ast;

public class TSSNumberNode extends TSSNode
{

	private String numberText;

	public TSSNumberNode(String text)
	{
		super(TSSNodeType.NUMBER);
		numberText = text;
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

	@Override
	public String toString()
	{
		return numberText;
	}
}
