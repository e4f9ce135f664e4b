/*
 * Call node holding a method name and one or two argument children. A null second argument is left
 * out, so the child count is then one.
 */
package com.solroro.titanium.tss.core.parsing.ast;

public class TSSLocaleNode extends TSSNode
{

	private String method;

	public TSSLocaleNode(String method, TSSNode param, TSSNode param2)
	{
		super(TSSNodeType.LOCALE);
		this.method = method;
		this.addChild(param);
		if (param2 != null)
		{
			this.addChild(param2);
		}
	}

	public String getMethod()
	{
		return method;
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

	@Override
	public String toString()
	{
		// Renders the method name around the first child, e.g. method L with child x gives L(x).
		return method + '(' + this.getChild(0).toString() + ')';
	}
}
