// Stand-in for the base IDE's property list reader: the top dictionary of an XML property list,
// with strings, numbers and booleans as values.
package com.aptana.plist;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PListParserFactory
{
	public static Map<String, Object> parse(File file) throws IOException
	{
		Map<String, Object> result = new HashMap<String, Object>();
		try
		{
			Node dict = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("dict").item(0); //$NON-NLS-1$
			String key = null;
			for (Node node = dict == null ? null : dict.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if (!(node instanceof Element))
				{
					continue;
				}
				String tag = node.getNodeName();
				if ("key".equals(tag)) //$NON-NLS-1$
				{
					key = node.getTextContent();
				}
				else if (key != null)
				{
					result.put(key, "true".equals(tag) || "false".equals(tag) ? Boolean.valueOf(tag) : node.getTextContent()); //$NON-NLS-1$ //$NON-NLS-2$
					key = null;
				}
			}
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
		return result;
	}
}
