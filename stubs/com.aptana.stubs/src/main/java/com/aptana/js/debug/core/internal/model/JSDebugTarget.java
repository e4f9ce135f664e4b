// Stand-in for the base IDE's JS debug target: a debug target in the launch, shown in the Debug view, that holds
// the debugger connection until it is terminated or the app closes it; no JS debugger protocol is spoken.
package com.aptana.js.debug.core.internal.model;

import java.io.IOException;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

import com.aptana.debug.core.IURIMapper;
import com.aptana.js.debug.core.model.IJSConnection;

public class JSDebugTarget extends DebugElement implements IDebugTarget
{
	private final ILaunch launch;
	private final String label;
	private final JSDebugProcess process;
	private final IJSConnection connection;
	private boolean terminated;

	public JSDebugTarget(ILaunch launch, String label, JSDebugProcess process, IURIMapper uriMapper,
			IJSConnection connection, boolean debugMode) throws CoreException
	{
		super(null);
		if (connection == null || connection.getSocket() == null || connection.getSocket().isClosed())
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.aptana.js.debug.core", //$NON-NLS-1$
					label + ": no debugger connection")); //$NON-NLS-1$
		}
		this.launch = launch;
		this.label = label;
		this.process = process;
		this.connection = connection;
		launch.addDebugTarget(this);
		fireCreationEvent();
		Thread watcher = new Thread(label)
		{
			@Override
			public void run()
			{
				// the app closing its end of the connection ends the target
				try
				{
					while (JSDebugTarget.this.connection.getSocket().getInputStream().read() >= 0)
					{
					}
				}
				catch (IOException e)
				{
					// closed
				}
				terminate();
			}
		};
		watcher.setDaemon(true);
		watcher.start();
	}

	@Override
	public IDebugTarget getDebugTarget()
	{
		return this;
	}

	@Override
	public String getModelIdentifier()
	{
		return "com.aptana.js.debug.core"; //$NON-NLS-1$
	}

	@Override
	public ILaunch getLaunch()
	{
		return launch;
	}

	public IProcess getProcess()
	{
		return process;
	}

	public String getName()
	{
		return label;
	}

	/**
	 * Always empty, and every breakpoint is refused, unlike the real JS debug target, whose
	 * threads and breakpoints come from the debugger protocol.
	 */
	public IThread[] getThreads()
	{
		return new IThread[0];
	}

	public boolean hasThreads()
	{
		return false;
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint)
	{
		return false;
	}

	public boolean canTerminate()
	{
		return !terminated;
	}

	public synchronized boolean isTerminated()
	{
		return terminated;
	}

	public void terminate()
	{
		synchronized (this)
		{
			if (terminated)
			{
				return;
			}
			terminated = true;
		}
		try
		{
			connection.dispose();
		}
		catch (IOException e)
		{
			// already closed
		}
		if (process != null)
		{
			process.terminate();
		}
		fireTerminateEvent();
	}

	/**
	 * Suspend and resume are never offered here, unlike the real JS debug target, which can
	 * suspend and resume the running script.
	 */
	public boolean canResume()
	{
		return false;
	}

	public boolean canSuspend()
	{
		return false;
	}

	public boolean isSuspended()
	{
		return false;
	}

	public void resume()
	{
	}

	public void suspend()
	{
	}

	public void breakpointAdded(IBreakpoint breakpoint)
	{
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
	{
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
	{
	}

	public boolean canDisconnect()
	{
		return false;
	}

	public void disconnect()
	{
	}

	public boolean isDisconnected()
	{
		return isTerminated();
	}

	public boolean supportsStorageRetrieval()
	{
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException
	{
		return null;
	}
}
