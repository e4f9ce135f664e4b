// Stand-in for the base IDE's web server registry: the servers by name, and adding or renaming one.
package com.aptana.webserver.core;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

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

	/** A new server of the type contributed under this id (extension point com.aptana.stubs.serverTypes). */
	IServer createServer(String typeId) throws CoreException;

	/** Adds a server that createServer made; saveServerConfigurations keeps it. */
	void add(IServer server);
}
