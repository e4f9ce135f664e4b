// Stand-in for the base IDE's collection helpers: the members this product calls.
package com.aptana.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.aptana.core.IFilter;
import com.aptana.core.IMap;

public class CollectionsUtil
{
	/** The elements of the first that the second holds too, in the first's order. */
	public static <T> Set<T> intersect(Collection<T> first, Collection<T> second)
	{
		Set<T> result = new LinkedHashSet<T>(first);
		result.retainAll(second);
		return result;
	}

	public static boolean isEmpty(Collection<?> collection)
	{
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map)
	{
		return map == null || map.isEmpty();
	}

	@SafeVarargs
	public static <T> List<T> newList(T... items)
	{
		return new ArrayList<T>(Arrays.asList(items));
	}

	@SafeVarargs
	public static <T> List<T> addToList(List<T> list, T... items)
	{
		list.addAll(Arrays.asList(items));
		return list;
	}

	/** A map from alternating keys and values. */
	public static <K, V> Map<K, V> newTypedMap(Class<K> keyType, Class<V> valueType, Object... keysAndValues)
	{
		Map<K, V> map = new HashMap<K, V>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
		{
			map.put(keyType.cast(keysAndValues[i]), valueType.cast(keysAndValues[i + 1]));
		}
		return map;
	}

	/** Adds the items of the collection; a null collection adds nothing. */
	public static <T> List<T> addToList(List<T> list, Collection<? extends T> items)
	{
		if (items != null)
		{
			list.addAll(items);
		}
		return list;
	}

	/** A map from alternating keys and values. */
	@SafeVarargs
	public static <T> Map<T, T> newMap(T... keysAndValues)
	{
		Map<T, T> map = new HashMap<T, T>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
		{
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public static <T> Set<T> newSet(T... items)
	{
		return new HashSet<T>(Arrays.asList(items));
	}

	/** The items the filter includes, in the collection's order. */
	public static <T> List<T> filter(Collection<T> items, IFilter<T> filter)
	{
		List<T> result = new ArrayList<T>();
		for (T item : items)
		{
			if (filter.include(item))
			{
				result.add(item);
			}
		}
		return result;
	}

	/** Adds the mapped value of each item to the destination. */
	public static <S, D> void map(Collection<S> items, Collection<D> destination, IMap<S, D> mapper)
	{
		for (S item : items)
		{
			destination.add(mapper.map(item));
		}
	}

	/** The mapped value of each item, in a new list. */
	public static <S, D> List<D> map(Collection<S> items, IMap<S, D> mapper)
	{
		List<D> result = new ArrayList<D>();
		map(items, result, mapper);
		return result;
	}

	/** The first item, or null when there is none. */
	public static <T> T getFirstElement(Collection<T> items)
	{
		return isEmpty(items) ? null : items.iterator().next();
	}

	/** The first item the filter includes, or null. */
	public static <T> T find(Collection<T> items, IFilter<T> filter)
	{
		for (T item : items)
		{
			if (filter.include(item))
			{
				return item;
			}
		}
		return null;
	}

	/** Removes the items the filter does not include. */
	public static <T> void filterInPlace(Collection<T> items, IFilter<? super T> filter)
	{
		items.removeIf(item -> !filter.include(item));
	}

	/** Folds the items into the start value, item by item. */
	public static <T, R> R inject(Collection<T> items, R start, IInjectBlock<T, R> block)
	{
		R result = start;
		for (T item : items)
		{
			result = block.execute(result, item);
		}
		return result;
	}

	/** The elements of both, the first's first, each once. */
	public static <T> Set<T> union(Collection<? extends T> first, Collection<? extends T> second)
	{
		Set<T> result = new LinkedHashSet<T>(first);
		result.addAll(second);
		return result;
	}

	/** Removes the later copies of each element, in place. */
	public static <T> void removeDuplicates(List<T> list)
	{
		Set<T> unique = new LinkedHashSet<T>(list);
		list.clear();
		list.addAll(unique);
	}
}
