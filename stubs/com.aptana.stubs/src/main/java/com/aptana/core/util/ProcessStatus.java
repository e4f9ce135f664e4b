// Stand-in for the base IDE's process result: exit code, standard output and standard error.
package com.aptana.core.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ProcessStatus extends Status
{
	private final String stdOut;
	private final String stdErr;

	public ProcessStatus(int exitCode, String stdOut, String stdErr)
	{
		super(exitCode == 0 ? IStatus.OK : IStatus.ERROR, "com.aptana.core", exitCode, //$NON-NLS-1$
				exitCode == 0 ? String.valueOf(stdOut) : String.valueOf(stdErr), null);
		this.stdOut = stdOut;
		this.stdErr = stdErr;
	}

	public String getStdOut()
	{
		return stdOut;
	}

	/** The standard error as an error status, for dialogs. */
	public IStatus getStdErrStatus()
	{
		return new Status(IStatus.ERROR, getPlugin(), getCode(), String.valueOf(stdErr), null);
	}

	public String getStdErr()
	{
		return stdErr;
	}
}
