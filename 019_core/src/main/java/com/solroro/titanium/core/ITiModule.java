package com.solroro.titanium.core;

/**
 * Placeholder, drop on merge: a Titanium module, type only.
 */
public interface ITiModule
{
}
