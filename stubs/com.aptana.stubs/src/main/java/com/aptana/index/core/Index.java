// Stand-in for the base IDE's index: entries (category, key, document) kept in memory.
package com.aptana.index.core;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Index
{
	private final Map<String, Map<String, Set<URI>>> categories = new HashMap<String, Map<String, Set<URI>>>();

	public synchronized void addEntry(String category, String key, URI documentURI)
	{
		categories.computeIfAbsent(category, c -> new HashMap<String, Set<URI>>())
				.computeIfAbsent(key, k -> new HashSet<URI>()).add(documentURI);
	}

	/** The keys of a category that some document still holds. */
	public synchronized List<String> getKeys(String category)
	{
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, Set<URI>> entry : categories.getOrDefault(category, new HashMap<String, Set<URI>>())
				.entrySet())
		{
			if (!entry.getValue().isEmpty())
			{
				keys.add(entry.getKey());
			}
		}
		return keys;
	}

	/** Drops what a document added, before it is indexed again or once it is gone. */
	public synchronized void remove(URI documentURI)
	{
		for (Map<String, Set<URI>> keys : categories.values())
		{
			for (Set<URI> documents : keys.values())
			{
				documents.remove(documentURI);
			}
		}
	}
}
