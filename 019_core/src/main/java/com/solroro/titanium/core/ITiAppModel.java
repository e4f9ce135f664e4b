package com.solroro.titanium.core;

// Placeholder for the core type being written elsewhere; drop on merge.
public interface ITiAppModel
{
}
