// Stand-in for the base IDE's parse-tree helpers.
package com.aptana.parsing.util;

import com.aptana.core.IFilter;
import com.aptana.parsing.ast.IParseNode;

public class ParseUtil
{
	/** Hands each node to the filter, depth first; the children of a node it does not include are skipped. */
	public static void treeApply(IParseNode node, IFilter<IParseNode> filter)
	{
		if (node != null && filter.include(node))
		{
			for (IParseNode child : node.getChildren())
			{
				treeApply(child, filter);
			}
		}
	}
}
