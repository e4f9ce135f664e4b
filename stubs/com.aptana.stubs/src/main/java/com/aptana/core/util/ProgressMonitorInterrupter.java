// Stand-in for the base IDE's monitor watcher: interrupts the thread that made it once the monitor is
// canceled, so blocking I/O in that thread stops.
package com.aptana.core.util;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProgressMonitorInterrupter
{
	private final Timer timer = new Timer(true);

	public ProgressMonitorInterrupter(final IProgressMonitor monitor)
	{
		final Thread thread = Thread.currentThread();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				if (monitor.isCanceled())
				{
					thread.interrupt();
					cancel();
				}
			}
		}, 500, 500);
	}

	public void dispose()
	{
		timer.cancel();
	}
}
