// Stand-in for the base IDE's parse-tree root: takes the parser's symbols as its children.
package com.aptana.parsing.ast;

import beaver.Symbol;

public abstract class ParseRootNode extends ParseNode implements IParseRootNode
{
	public ParseRootNode(Symbol... children)
	{
		for (Symbol child : children)
		{
			if (child instanceof IParseNode)
			{
				addChild((IParseNode) child);
			}
		}
	}
}
