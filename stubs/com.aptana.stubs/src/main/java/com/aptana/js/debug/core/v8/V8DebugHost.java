// Stand-in for the base IDE's V8 debug host: the address the app's V8 debugger listens on, and the variables to hide.
package com.aptana.js.debug.core.v8;

import java.net.InetSocketAddress;

public class V8DebugHost
{
	private final InetSocketAddress address;
	private String[] variableFilters = new String[0];

	public V8DebugHost(InetSocketAddress address)
	{
		this.address = address;
	}

	public InetSocketAddress getAddress()
	{
		return address;
	}

	public void setVariableFilters(String[] filters)
	{
		variableFilters = (filters == null) ? new String[0] : filters;
	}
}
