// Stand-in for the base IDE's web server type: a server known by its name.
package com.aptana.webserver.core;

public interface IServer
{
	String getName();
}
