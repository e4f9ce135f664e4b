// Stand-in for the base IDE's node.js service: keeps the listeners told when node.js gets installed (this
// stand-in installs nothing, node.js is found on the PATH).
package com.aptana.js.core.node;

import java.util.List;

import com.aptana.core.util.ExecutableUtil;
import java.util.concurrent.CopyOnWriteArrayList;

public class INodeJSService
{
	public interface Listener
	{
		void nodeJSInstalled();
	}

	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	/** Whether a node executable is on the PATH. */
	public boolean isInstalled()
	{
		return ExecutableUtil.find("node", true, null) != null; //$NON-NLS-1$
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}
}
