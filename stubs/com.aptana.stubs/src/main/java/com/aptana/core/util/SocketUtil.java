// Stand-in for the base IDE's socket helpers: the addresses of this machine's network interfaces.
package com.aptana.core.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocketUtil
{
	/** Four dot-separated numbers from 0 to 255. */
	public static boolean isValidIPv4(String address)
	{
		return address.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)"); //$NON-NLS-1$
	}

	/** A port on this address that no one listens on now, or -1. */
	public static int findFreePort(InetAddress address)
	{
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, address))
		{
			return socket.getLocalPort();
		}
		catch (java.io.IOException e)
		{
			return -1;
		}
	}

	/** The IPv4 addresses of the interfaces that are up, loopback last. */
	public static InetAddress[] getLocalAddresses()
	{
		List<InetAddress> addresses = new ArrayList<InetAddress>();
		List<InetAddress> loopback = new ArrayList<InetAddress>();
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (!ni.isUp())
				{
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
				{
					if (address.getAddress().length == 4)
					{
						(address.isLoopbackAddress() ? loopback : addresses).add(address);
					}
				}
			}
		}
		catch (SocketException e)
		{
			// no interfaces: an empty list
		}
		addresses.addAll(loopback);
		return addresses.toArray(new InetAddress[addresses.size()]);
	}
}
