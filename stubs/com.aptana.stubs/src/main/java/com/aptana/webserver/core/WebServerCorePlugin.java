// Stand-in for the base IDE's web server plug-in: holds the servers the IDE knows.
package com.aptana.webserver.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServerCorePlugin
{
	private static final WebServerCorePlugin INSTANCE = new WebServerCorePlugin();

	private final List<IServer> servers = new CopyOnWriteArrayList<IServer>();

	private final IServerManager serverManager = new IServerManager()
	{
		public IServer findServerByName(String name)
		{
			for (IServer server : servers)
			{
				if (server.getName().equals(name))
				{
					return server;
				}
			}
			return null;
		}
	};

	public static WebServerCorePlugin getDefault()
	{
		return INSTANCE;
	}

	public IServerManager getServerManager()
	{
		return serverManager;
	}
}
