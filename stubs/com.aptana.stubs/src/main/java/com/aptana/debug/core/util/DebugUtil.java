// Stand-in for the base IDE's debugger helpers: picks a free port and opens the server socket on it.
package com.aptana.debug.core.util;

import java.io.IOException;
import java.net.ServerSocket;

public class DebugUtil
{
	/** A port that is free on this machine now. */
	public static int getDebuggerPort()
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	public static ServerSocket allocateServerSocket(int port) throws IOException
	{
		return new ServerSocket(port);
	}

	/** The addresses of this machine's network interfaces that a device could reach back to. */
	public static java.util.List<String> getHostIPs()
	{
		java.util.List<String> ips = new java.util.ArrayList<String>();
		try
		{
			for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces()))
			{
				for (java.net.InetAddress address : java.util.Collections.list(ni.getInetAddresses()))
				{
					if (address instanceof java.net.Inet4Address && !address.isLoopbackAddress())
					{
						ips.add(address.getHostAddress());
					}
				}
			}
		}
		catch (java.net.SocketException e)
		{
			// no interfaces: no addresses
		}
		return ips;
	}
}
