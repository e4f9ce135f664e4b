// Stand-in for the base IDE's XML element node: a tag name with its attributes.
package com.aptana.xml.core.parsing.ast;

import java.util.HashMap;
import java.util.Map;

import com.aptana.parsing.ast.ParseNode;

public class XMLElementNode extends ParseNode
{
	public static final String LANGUAGE = "text/xml"; //$NON-NLS-1$
	private final String name;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public XMLElementNode(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** The attribute's value, or null when the element has none. */
	public String getAttribute(String attribute)
	{
		return attributes.get(attribute);
	}

	public void setAttribute(String attribute, String value)
	{
		attributes.put(attribute, value);
	}

	public String getLanguage()
	{
		return LANGUAGE;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
