// Stand-in for the base IDE's JS debugger connection type.
package com.aptana.js.debug.core.model;

import java.net.Socket;

public interface IJSConnection
{
	Socket getSocket();
}
