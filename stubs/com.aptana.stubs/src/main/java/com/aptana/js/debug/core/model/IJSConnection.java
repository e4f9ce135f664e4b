// Stand-in for the base IDE's JS debugger connection type.
package com.aptana.js.debug.core.model;

import java.io.IOException;
import java.net.Socket;

public interface IJSConnection
{
	Socket getSocket();

	/** Closes the connection. */
	void dispose() throws IOException;
}
