// Stand-in for the base IDE's item filter: says whether an item is kept.
package com.aptana.core;

public interface IFilter<T>
{
	boolean include(T item);
}
