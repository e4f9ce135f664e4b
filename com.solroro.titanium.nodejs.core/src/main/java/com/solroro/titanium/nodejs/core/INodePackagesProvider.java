package com.solroro.titanium.nodejs.core;

import java.util.List;

/**
 * The npm packages the IDE manages.
 */
public interface INodePackagesProvider
{
	List<NPMConfigurationComponent> getPackages();
}
