// Stand-in for the base IDE's node.js service: keeps the listeners told when node.js gets installed (this
// stand-in installs nothing, node.js is found on the PATH).
package com.aptana.js.core.node;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class INodeJSService
{
	public interface Listener
	{
		void nodeJSInstalled();
	}

	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}
}
