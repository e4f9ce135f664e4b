// Stand-in for the base IDE's filter chain: includes an item when every filter does.
package com.aptana.core.util;

import com.aptana.core.IFilter;

public class ChainedFilter<T> implements IFilter<T>
{
	private final IFilter<T>[] filters;

	@SafeVarargs
	public ChainedFilter(IFilter<T>... filters)
	{
		this.filters = filters;
	}

	public boolean include(T item)
	{
		for (IFilter<T> filter : filters)
		{
			if (!filter.include(item))
			{
				return false;
			}
		}
		return true;
	}
}
