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
