// Stand-in for the base IDE's V8 debugger connection: connects to the app's V8 debug host once it listens (for up to
// a minute, as the app starts); no protocol is spoken.
package com.aptana.js.debug.core.v8;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.debug.core.ILaunch;

import com.aptana.js.debug.core.internal.ProtocolLogger;
import com.aptana.js.debug.core.internal.model.DebugConnection;
import com.aptana.js.debug.core.model.IJSConnection;

public class V8DebugConnection
{
	public static IJSConnection createConnection(V8DebugHost host, ProtocolLogger logger, ILaunch launch,
			ServerSocket listenSocket) throws IOException
	{
		for (int tries = 0;; tries++)
		{
			try
			{
				Socket socket = new Socket(host.getAddress().getAddress(), host.getAddress().getPort());
				return DebugConnection.createConnection(socket, logger);
			}
			catch (ConnectException e)
			{
				if (tries >= 600 || launch.isTerminated())
				{
					throw e;
				}
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException interrupted)
				{
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
	}
}
