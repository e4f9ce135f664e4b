/*
 * Root of a parsed TSS document, built from the parser's top-level symbols. It is not a TSSNode,
 * so TSSTreeWalker has its own visit for it.
 */
package com.solroro.titanium.tss.core.parsing.ast;

import beaver.Symbol;

import com.aptana.parsing.ast.ParseRootNode;

public class TSSParseRootNode extends ParseRootNode
{

	public TSSParseRootNode(Symbol... children)
	{
		super(children);
	}

	public String getLanguage()
	{
		return "com.solroro.contenttype.tss";
	}

	public void accept(TSSTreeWalker walker)
	{
		walker.visit(this);
	}

}
