// Stand-in for the base IDE's process reader: collects a process's output on its own thread.
package com.aptana.core.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ProcessRunnable implements Runnable
{
	private final Process process;
	private final IProgressMonitor monitor;
	private IStatus result;

	public ProcessRunnable(Process process, IProgressMonitor monitor, boolean showOutput)
	{
		this.process = process;
		this.monitor = monitor;
	}

	public void run()
	{
		result = ProcessUtil.processResult(process);
		if (monitor != null && monitor.isCanceled())
		{
			result = Status.CANCEL_STATUS;
		}
	}

	/** The process's exit status with its output as the message, CANCEL when cancelled. */
	public IStatus getResult()
	{
		return result;
	}
}
