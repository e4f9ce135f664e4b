// Stand-in for the base IDE's web server registry: the servers by name, and adding or renaming one.
package com.aptana.webserver.core;

import java.util.List;

public interface IServerManager
{
	/**
	 * The server of this name, or null.
	 */
	IServer findServerByName(String name);

	/** The built-in server first, then the added ones. */
	List<IServer> getServers();

	IServer add(String name);

	void rename(IServer server, String name);
}
