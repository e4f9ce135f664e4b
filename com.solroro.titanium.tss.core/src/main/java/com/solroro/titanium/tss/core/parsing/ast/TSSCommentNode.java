package com.solroro.titanium.tss.core.parsing.ast;

/**
 * An empty node that consumes a comment.
 */
public class TSSCommentNode extends TSSNode
{

	/**
	 * Inherits the no-op accept, so tree walkers never visit comments.
	 */
	public TSSCommentNode(TSSNodeType type, int start, int end)
	{
		super(type);
		this.setLocation(start, end);
	}
}
