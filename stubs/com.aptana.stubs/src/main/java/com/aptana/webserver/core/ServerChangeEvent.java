// Stand-in for the base IDE's web server change: what happened to which server.
package com.aptana.webserver.core;

public class ServerChangeEvent
{
	public enum Kind
	{
		ADDED, UPDATED, REMOVED
	}

	private final Kind kind;
	private final IServer server;

	public ServerChangeEvent(Kind kind, IServer server)
	{
		this.kind = kind;
		this.server = server;
	}

	public Kind getKind()
	{
		return kind;
	}

	public IServer getServer()
	{
		return server;
	}
}
