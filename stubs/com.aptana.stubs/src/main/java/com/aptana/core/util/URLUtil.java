// Stand-in for the base IDE's URL helpers: query parameters added to the product's requests.
package com.aptana.core.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class URLUtil
{
	/** The parameters the base IDE adds to every request; the stand-in adds none. */
	public static Map<String, String> getDefaultParameters()
	{
		return new HashMap<String, String>();
	}

	/** The URL with the parameters, given as name, value, name, value..., added to its query. */
	public static URL appendParameters(URL url, String[] parameters) throws MalformedURLException
	{
		Map<String, String> map = new java.util.LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < parameters.length; i += 2)
		{
			map.put(parameters[i], parameters[i + 1]);
		}
		return appendParameters(url, map);
	}

	/** The URL with the parameters added to its query; unless replacing, those the query holds already are not added. */
	public static URL appendParameters(URL url, Map<String, String> parameters, boolean replace)
			throws MalformedURLException
	{
		Map<String, String> added = new java.util.LinkedHashMap<String, String>(parameters);
		for (String pair : replace || url.getQuery() == null ? new String[0] : url.getQuery().split("&")) //$NON-NLS-1$
		{
			added.remove(java.net.URLDecoder.decode(pair.split("=")[0], StandardCharsets.UTF_8)); //$NON-NLS-1$
		}
		return appendParameters(url, added);
	}

	/** The URL with the parameters added to its query. */
	public static URL appendParameters(URL url, Map<String, String> parameters) throws MalformedURLException
	{
		StringBuilder text = new StringBuilder(url.toString());
		char separator = url.getQuery() == null ? '?' : '&';
		for (Map.Entry<String, String> parameter : parameters.entrySet())
		{
			text.append(separator).append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(String.valueOf(parameter.getValue()), StandardCharsets.UTF_8));
			separator = '&';
		}
		return new URL(text.toString());
	}
}
