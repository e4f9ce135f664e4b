// Stand-in for the base IDE's JSON helper: objects read as maps, arrays as Object[].
package com.aptana.jetty.util.epl.ajax;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSON
{
	/** The parsed value, or null when the text is not JSON. */
	public static Object parse(String text)
	{
		try
		{
			return fromSimple(new JSONParser().parse(text));
		}
		catch (ParseException e)
		{
			// Text that is not JSON gives null in this stub, unlike Jetty's JSON parser, which
			// throws an IllegalStateException on such text.
			return null;
		}
	}

	/** The parsed value of the reader's text, or null when it is not JSON. */
	public static Object parse(java.io.Reader reader) throws java.io.IOException
	{
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[8192];
		for (int n; (n = reader.read(buffer)) > 0;)
		{
			text.append(buffer, 0, n);
		}
		return parse(text.toString());
	}

	public static String toString(Object value)
	{
		return JSONValue.toJSONString(toSimple(value));
	}

	private static Object fromSimple(Object value)
	{
		if (value instanceof Map)
		{
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
			{
				map.put(String.valueOf(entry.getKey()), fromSimple(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List)
		{
			List<?> list = (List<?>) value;
			Object[] array = new Object[list.size()];
			for (int i = 0; i < array.length; i++)
			{
				array[i] = fromSimple(list.get(i));
			}
			return array;
		}
		return value;
	}

	private static Object toSimple(Object value)
	{
		if (value instanceof Map)
		{
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
			{
				map.put(String.valueOf(entry.getKey()), toSimple(entry.getValue()));
			}
			return map;
		}
		if (value instanceof Object[])
		{
			List<Object> list = new ArrayList<Object>();
			for (Object item : Arrays.asList((Object[]) value))
			{
				list.add(toSimple(item));
			}
			return list;
		}
		return value;
	}
}
