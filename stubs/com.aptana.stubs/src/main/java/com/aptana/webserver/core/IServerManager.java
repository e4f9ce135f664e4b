// Stand-in for the base IDE's web server registry: looks servers up by name.
package com.aptana.webserver.core;

public interface IServerManager
{
	/**
	 * The server of this name, or null.
	 */
	IServer findServerByName(String name);
}
