// Stand-in for the base IDE's default JS debugger connection: wraps the accepted socket.
package com.aptana.js.debug.core.internal.model;

import java.io.IOException;
import java.net.Socket;

import com.aptana.js.debug.core.internal.ProtocolLogger;
import com.aptana.js.debug.core.model.IJSConnection;

public class DebugConnection implements IJSConnection
{
	private final Socket socket;

	private DebugConnection(Socket socket)
	{
		this.socket = socket;
	}

	public static IJSConnection createConnection(Socket socket, ProtocolLogger logger)
	{
		return new DebugConnection(socket);
	}

	public void dispose() throws IOException
	{
		socket.close();
	}

	public Socket getSocket()
	{
		return socket;
	}
}
