// Stand-in for the base IDE's web server type: a server known by its name.
package com.aptana.webserver.core;

public interface IServer
{
	String getName();

	/** The port the server listens on; -1 for a server with no port of its own. */
	default int getPort()
	{
		return -1;
	}
}
