package com.solroro.titanium.rcp.internal;

/**
 * The proxy settings entered on the splash: type (HTTP, HTTPS or SOCKS), host, port (-1 for none), user id and
 * password, as the platform's network settings keep them.
 */
public class ProxyData extends org.eclipse.core.internal.net.ProxyData
{
	public ProxyData(String type)
	{
		super(type);
	}
}
