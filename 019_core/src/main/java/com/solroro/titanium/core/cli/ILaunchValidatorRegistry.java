package com.solroro.titanium.core.cli;

import java.util.List;

// Placeholder for the core type being written elsewhere; drop on merge.
public interface ILaunchValidatorRegistry
{
	List<ILaunchValidator> getLaunchValidators(String launchTypeId);
}
