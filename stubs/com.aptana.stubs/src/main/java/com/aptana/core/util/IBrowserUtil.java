// Stand-in for the base IDE's web browser facts: a browser known by its name and program location.
package com.aptana.core.util;

public interface IBrowserUtil
{
	class BrowserInfo
	{
		private final String name;
		private final String location;

		public BrowserInfo(String name, String location)
		{
			this.name = name;
			this.location = location;
		}

		public String getName()
		{
			return name;
		}

		/** The browser's program, or null for the system's default browser. */
		public String getLocation()
		{
			return location;
		}
	}
}
