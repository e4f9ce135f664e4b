/*
 * Node whose children are the given parameters, added and later walked in list order.
 */
package com.solroro.titanium.tss.core.parsing.ast;

import java.util.List;

public class TSSWPathNode extends TSSNode
{

	public TSSWPathNode(List<TSSNode> params)
	{
		super(TSSNodeType.WPATH);

		for (TSSNode param : params)
		{
			this.addChild(param);
		}
	}

	@Override
	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

}
