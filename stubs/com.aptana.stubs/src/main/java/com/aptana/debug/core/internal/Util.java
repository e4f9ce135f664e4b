// Stand-in for the base IDE's debug helpers: a URI as a URL.
package com.aptana.debug.core.internal;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class Util
{
	public static URL toURL(URI uri) throws MalformedURLException
	{
		return uri == null ? null : uri.toURL();
	}
}
