// Stand-in for the base IDE's JS property model element: a property of an owning type, with its types.
package com.aptana.js.core.model;

import java.util.ArrayList;
import java.util.List;

public class PropertyElement
{
	private String name;
	private String owningType;
	private final List<String> types = new ArrayList<String>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getOwningType()
	{
		return owningType;
	}

	public void setOwningType(String owningType)
	{
		this.owningType = owningType;
	}

	public List<String> getTypes()
	{
		return types;
	}

	public void addType(String type)
	{
		types.add(type);
	}
}
