/*
 * Builds an analytics feature event whose payload is a new map: the caller's entries plus the
 * project's app_id and app_guid. Either the project or the payload may be null.
 */
package com.solroro.titanium.usage;

import java.util.LinkedHashMap;
import java.util.Map;

import com.aptana.usage.FeatureEvent;
import com.solroro.titanium.core.TitaniumProject;

/**
 * An analytics event about a Titanium project: the payload with the project's app id and guid.
 */
public class TitaniumFeatureEvent extends FeatureEvent
{
	public TitaniumFeatureEvent(String eventName, TitaniumProject project)
	{
		this(eventName, project, null);
	}

	public TitaniumFeatureEvent(String eventName, TitaniumProject project, Map<String, String> payload)
	{
		super(eventName, withProject(project, payload));
	}

	private static Map<String, String> withProject(TitaniumProject project, Map<String, String> payload)
	{
		// A LinkedHashMap keeps the caller's keys in their order with the project keys last, and
		// the caller's map is left unchanged.
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (payload != null)
		{
			result.putAll(payload);
		}
		if (project != null)
		{
			// These overwrite any app_id or app_guid already in the payload; for example, payload
			// {app_id=x} with a project whose ID is y gives app_id=y.
			result.put("app_id", project.getAppID()); //$NON-NLS-1$
			result.put("app_guid", project.getGUID()); //$NON-NLS-1$
		}
		return result;
	}
}
