/*
 * Array node of the TSS syntax tree whose children are its elements, dispatched to TSSTreeWalker
 * through accept.
 */
package com.solroro.titanium.tss.core.parsing.ast;

public class TSSArrayNode extends TSSNode
{

	public TSSArrayNode()
	{
		super(TSSNodeType.ARRAY);
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append('[');
		int count = this.getChildCount();
		for (int i = 0; i < count; i++)
		{
			builder.append(this.getChild(i));
			// The separator goes only between elements, so children a, b, c render as [a, b, c]
			// and no children render as [].
			if (i < count - 1)
			{
				builder.append(", ");
			}
		}
		builder.append(']');
		return builder.toString();
	}
}
