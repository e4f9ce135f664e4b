// Stand-in for the base IDE's fold step (CollectionsUtil.inject).
package com.aptana.core.util;

public interface IInjectBlock<T, R>
{
	R execute(R accumulator, T item);
}
