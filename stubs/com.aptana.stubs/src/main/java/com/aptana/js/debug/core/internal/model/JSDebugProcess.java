// Stand-in for the base IDE's JS debug process: a process entry in the launch that ends with its debug target.
package com.aptana.js.debug.core.internal.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

public class JSDebugProcess extends PlatformObject implements IProcess
{
	private final ILaunch launch;
	private final String label;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private boolean terminated;

	public JSDebugProcess(ILaunch launch, String label, Map<String, String> attributes)
	{
		this.launch = launch;
		this.label = label;
		if (attributes != null)
		{
			this.attributes.putAll(attributes);
		}
		launch.addProcess(this);
	}

	public String getLabel()
	{
		return label;
	}

	public ILaunch getLaunch()
	{
		return launch;
	}

	public IStreamsProxy getStreamsProxy()
	{
		return null;
	}

	public void setAttribute(String key, String value)
	{
		attributes.put(key, value);
	}

	public String getAttribute(String key)
	{
		return attributes.get(key);
	}

	/**
	 * Returns 0 even while the process is still running, whereas the IProcess contract throws a
	 * DebugException until the process has terminated.
	 */
	public int getExitValue()
	{
		return 0;
	}

	public boolean canTerminate()
	{
		return !terminated;
	}

	public boolean isTerminated()
	{
		return terminated;
	}

	public void terminate()
	{
		if (!terminated)
		{
			terminated = true;
			DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.TERMINATE) });
		}
	}
}
