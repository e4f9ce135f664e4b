/*
 * Leaf node for a string that keeps the parsed text, which toString returns unchanged and
 * TSSObjectNode uses as its property.
 */
package com.solroro.titanium.tss.core.parsing.ast;

public class TSSStringNode extends TSSNode
{

	private String stringText;

	public TSSStringNode(String text)
	{
		super(TSSNodeType.STRING);
		stringText = text;
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

	@Override
	public String toString()
	{
		return stringText;
	}
}
