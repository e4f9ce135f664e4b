// Stand-in for the base IDE's debugger protocol logger: the name and plug-in of a connection's log.
package com.aptana.js.debug.core.internal;

public class ProtocolLogger
{
	private final String name;
	private final String pluginId;

	public ProtocolLogger(String name, String pluginId)
	{
		this.name = name;
		this.pluginId = pluginId;
	}
}
