package com.solroro.titanium.publish;

import java.util.Map;

/**
 * A named destination registered for a publish type. It holds the properties that the type's
 * register dialog collected.
 */
public interface IPublishTarget
{
	/**
	 * Returns the type of this publish target.
	 * 
	 * @return The type of this publish target.
	 */
	String getType();

	/**
	 * Returns the server name.
	 * 
	 * @return The server name.
	 */
	String getName();

	/**
	 * Returns a set of properties that the publish type provided.
	 * 
	 * @return Returns a set of properties that the publish type provided.
	 */
	Map<String, String> getProperties();
	
	/**
	 * Update this publish target with new properties
	 * 
	 * @param properties
	 *            - Properties to be updated in this target
	 */
	void updateProperties(Map<String, String> properties);
}
