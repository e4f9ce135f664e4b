/*
 * Kinds of TSS tree node, each with a short index.
 */
package com.solroro.titanium.tss.core.parsing.ast;

import java.util.EnumSet;

public enum TSSNodeType
{

	EMPTY, ARRAY, OBJECT, ENTRY, TRUE, FALSE, NULL, STRING, NUMBER, TI_CONSTANT, LOCALE, WPATH, SINGLE_LINE_COMMENT, MULTI_LINE_COMMENT;

	private short _index;

	static
	{
		// Indices follow declaration order because EnumSet iterates by ordinal, so EMPTY is 0,
		// OBJECT is 2 and MULTI_LINE_COMMENT is 13. Reordering the constants changes them.
		short index = 0;
		for (TSSNodeType type : EnumSet.allOf(TSSNodeType.class))
		{
			type._index = index++;
		}
	}

	public short getIndex()
	{
		return _index;
	}
}
