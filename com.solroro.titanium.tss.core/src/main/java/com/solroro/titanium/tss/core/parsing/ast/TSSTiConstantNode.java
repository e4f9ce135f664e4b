/*
 * Leaf node for a constant reference that stores its source text for toString; walkers visit it
 * without descending.
 */
package com.solroro.titanium.tss.core.parsing.ast;

public class TSSTiConstantNode extends TSSNode
{

	private String text;

	public TSSTiConstantNode(String text)
	{
		super(TSSNodeType.TI_CONSTANT);
		this.text = text;
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

	@Override
	public String toString()
	{
		return text;
	}
}
