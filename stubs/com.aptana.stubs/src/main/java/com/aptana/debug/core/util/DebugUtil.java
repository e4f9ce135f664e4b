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
}
