/*
 * Holds a named map of string properties plus a type string, with null inputs turned into an empty
 * string or an empty map. Callers get a copy of the properties, and updateProperties merges new
 * entries in rather than replacing the map.
 */
package com.solroro.titanium.publish;

import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

public class PublishTarget implements IPublishTarget
{

	private String name;
	private Map<String, String> properties;
	private String type;

	public PublishTarget(String name, Map<String, String> properties)
	{
		this.name = (name != null) ? name : ""; //$NON-NLS-1$
		// The given map is stored as is, so later changes the caller makes to it show up here.
		this.properties = (properties != null) ? properties : new HashMap<String, String>();
	}

	public PublishTarget(String name, Map<String, String> properties, String type)
	{
		// This constructor leaves type null until setType runs; the three-argument constructor
		// sets it.
		this(name, properties);

		this.type = (type != null) ? type : ""; //$NON-NLS-1$
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public Map<String, String> getProperties()
	{
		// return a copy to ensure that our properties are not altered
		return new HashMap<String, String>(properties);
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public void updateProperties(Map<String, String> properties)
	{
		// A null or empty map changes nothing, and keys are never removed.
		if (!CollectionsUtil.isEmpty(properties))
		{
			// rather than replacing our properties, update them
			this.properties.putAll(properties);
		}
	}

	public void setType(String type)
	{
		this.type = (type != null) ? type : ""; //$NON-NLS-1$
	}

	@Override
	public String toString()
	{
		return getName();
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof PublishTarget))
		{
			return false;
		}

		PublishTarget other = (PublishTarget) o;

		// Type is not compared, so two targets with the same name and properties are equal even if
		// their types differ.
		if (ObjectUtil.areEqual(getName(), other.getName())
				&& ObjectUtil.areEqual(this.properties, other.properties))
		{
			return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Hashing only the properties stays consistent with equals, because equal targets always
		// have equal property maps.
		return properties.hashCode();
	}
}
