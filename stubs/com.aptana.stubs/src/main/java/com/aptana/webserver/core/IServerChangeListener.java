// Stand-in for the base IDE's web server listener: told when a server is added, changed or removed.
package com.aptana.webserver.core;

public interface IServerChangeListener
{
	void configurationChanged(ServerChangeEvent event);
}
