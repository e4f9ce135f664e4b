/*
 * Object node whose children are its entries, optionally prefixed by a string property that names
 * it.
 */
package com.solroro.titanium.tss.core.parsing.ast;

public class TSSObjectNode extends TSSNode
{

	/**
	 * Null when the object has no name, in which case getText falls back to <Object>.
	 */
	private TSSStringNode property;

	public TSSObjectNode()
	{
		this(null);
	}

	public TSSObjectNode(TSSStringNode property)
	{
		super(TSSNodeType.OBJECT);
		this.property = property;
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

	@Override
	public String getText()
	{
		return property == null ? "<Object>" : property.getText();
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// With property P and one entry top: 0, this gives P {top: 0}; without a property it gives
		// {top: 0}.
		if (property != null)
		{
			builder.append(property.toString()).append(' ');
		}
		builder.append('{');
		int count = this.getChildCount();
		for (int i = 0; i < count; i++)
		{
			builder.append(this.getChild(i));
			if (i < count - 1)
			{
				builder.append(", ");
			}
		}
		builder.append('}');
		return builder.toString();
	}
}
