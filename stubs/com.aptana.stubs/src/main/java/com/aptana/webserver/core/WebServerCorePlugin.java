// Stand-in for the base IDE's web server plug-in: holds the servers the IDE knows, the built-in one
// first, then the ones the user added (kept in this node's instance preferences, by name).
package com.aptana.webserver.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class WebServerCorePlugin
{
	private static final String SERVERS = "servers"; //$NON-NLS-1$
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

		public List<IServer> getServers()
		{
			return new ArrayList<IServer>(servers);
		}

		public IServer add(String name)
		{
			IServer server = named(name);
			servers.add(server);
			save();
			return server;
		}

		public void rename(IServer server, String name)
		{
			servers.set(servers.indexOf(server), named(name));
			save();
		}

		public IServer createServer(String typeId) throws CoreException
		{
			for (IConfigurationElement type : Platform.getExtensionRegistry().getConfigurationElementsFor(
					"com.aptana.stubs.serverTypes")) //$NON-NLS-1$
			{
				if (typeId.equals(type.getAttribute("id"))) //$NON-NLS-1$
				{
					return (IServer) type.createExecutableExtension("class"); //$NON-NLS-1$
				}
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.aptana.stubs", "No server type " + typeId)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void add(IServer server)
		{
			servers.add(server);
		}
	};

	private WebServerCorePlugin()
	{
		servers.add(named("Built-in")); //$NON-NLS-1$
		for (String name : node().get(SERVERS, "").split("\n")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if (name.length() > 0)
			{
				servers.add(named(name));
			}
		}
	}

	public static WebServerCorePlugin getDefault()
	{
		return INSTANCE;
	}

	public IServerManager getServerManager()
	{
		return serverManager;
	}

	/** Keeps the added servers, by name, for the next start. */
	public void saveServerConfigurations()
	{
		save();
	}

	private static IServer named(final String name)
	{
		return new IServer()
		{
			public String getName()
			{
				return name;
			}
		};
	}

	private void save()
	{
		List<String> names = new ArrayList<String>();
		for (IServer server : servers.subList(1, servers.size()))
		{
			names.add(server.getName());
		}
		IEclipsePreferences node = node();
		node.put(SERVERS, String.join("\n", names)); //$NON-NLS-1$
		try
		{
			node.flush();
		}
		catch (BackingStoreException e)
		{
			// kept for this session
		}
	}

	private static IEclipsePreferences node()
	{
		return InstanceScope.INSTANCE.getNode("com.aptana.webserver.core"); //$NON-NLS-1$
	}
}
