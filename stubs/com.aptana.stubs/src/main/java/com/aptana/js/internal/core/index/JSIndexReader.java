// Stand-in for the base IDE's JS index reader: the type names the JS index writer recorded.
package com.aptana.js.internal.core.index;

import java.util.ArrayList;
import java.util.List;

import com.aptana.index.core.Index;

public class JSIndexReader
{
	/** The indexed type names that start with the prefix, at most limit of them. */
	public List<String> getTypeNames(Index index, String prefix, int limit)
	{
		List<String> names = new ArrayList<String>();
		for (String name : index.getKeys(JSIndexWriter.TYPE))
		{
			if (name.startsWith(prefix) && names.size() < limit)
			{
				names.add(name);
			}
		}
		return names;
	}
}
