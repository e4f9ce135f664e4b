/*
 * Key-value entry node where child 0 is the key and child 1 the value, and the parser's colon
 * symbol is kept for callers.
 */
package com.solroro.titanium.tss.core.parsing.ast;

import beaver.Symbol;

public class TSSEntryNode extends TSSNode
{

	private Symbol colon;

	public TSSEntryNode(Symbol colon)
	{
		super(TSSNodeType.ENTRY);
		this.colon = colon;
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

	public Symbol getColon()
	{
		return colon;
	}

	@Override
	public String toString()
	{
		// For example, key color and value red render as color: red.
		StringBuilder builder = new StringBuilder();
		builder.append(this.getChild(0));
		builder.append(": ");
		builder.append(this.getChild(1));
		return builder.toString();
	}
}
