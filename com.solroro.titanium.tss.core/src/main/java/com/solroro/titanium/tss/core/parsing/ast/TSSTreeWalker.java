/*
 * Visitor over the TSS tree where each node's accept calls the matching visit overload. Container
 * visits recurse into children and leaf visits do nothing, so subclasses override only the
 * overloads they need.
 */
package com.solroro.titanium.tss.core.parsing.ast;

import com.aptana.parsing.ast.IParseNode;

public class TSSTreeWalker
{

	public void visit(TSSArrayNode node)
	{
		visitChildren(node);
	}

	public void visit(TSSEntryNode node)
	{
		visitChildren(node);
	}

	public void visit(TSSFalseNode node)
	{
	}

	public void visit(TSSNullNode node)
	{
	}

	public void visit(TSSNumberNode node)
	{
	}

	public void visit(TSSTiConstantNode node)
	{
	}

	public void visit(TSSObjectNode node)
	{
		visitChildren(node);
	}

	public void visit(TSSParseRootNode node)
	{
		// The root iterates here itself because it is not a TSSNode and cannot be passed to
		// visitChildren.
		for (IParseNode child : node)
		{
			if (child instanceof TSSNode)
			{
				((TSSNode) child).accept(this);
			}
		}
	}

	public void visit(TSSStringNode node)
	{
	}

	public void visit(TSSTrueNode node)
	{
	}

	protected void visitChildren(TSSNode node)
	{
		for (IParseNode child : node)
		{
			// Children that are not TSSNode instances are skipped.
			if (child instanceof TSSNode)
			{
				((TSSNode) child).accept(this);
			}
		}
	}

	public void visit(TSSWPathNode tsswPathNode)
	{
		visitChildren(tsswPathNode);
	}

	public void visit(TSSLocaleNode tssLocaleNode)
	{
		visitChildren(tssLocaleNode);
	}
}
