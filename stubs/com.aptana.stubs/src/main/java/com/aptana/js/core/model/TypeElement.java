// Stand-in for the base IDE's JS type model element: a type known by its name.
package com.aptana.js.core.model;

public class TypeElement
{
	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
