// Stand-in for the base IDE's registry of JS connection initializers; none are contributed here.
package com.aptana.js.debug.core;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.eclipse.debug.core.ILaunch;

import com.aptana.js.debug.core.internal.ProtocolLogger;
import com.aptana.js.debug.core.model.IJSConnection;

public class JSConnectionInitializersRegistry
{
	/** The connection of an initializer registered for the mode; with none registered, null. */
	public static IJSConnection getConnection(String mode, Socket socket, ProtocolLogger logger, ILaunch launch)
	{
		return null;
	}

	/** The connection of an initializer registered for the mode, to the address; with none registered, null. */
	public static IJSConnection getConnection(String mode, InetSocketAddress address, ProtocolLogger logger,
			ILaunch launch)
	{
		return null;
	}
}
