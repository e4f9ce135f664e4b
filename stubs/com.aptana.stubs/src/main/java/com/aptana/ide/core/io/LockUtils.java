// Stand-in for the base IDE's file lock helper: waits until a file can be opened for writing.
package com.aptana.ide.core.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LockUtils
{
	/** OK once the file (or its absence) allows writing, ERROR when the timeout (ms) passes first. */
	public static IStatus waitForLockRelease(String path, long timeout)
	{
		long end = System.currentTimeMillis() + timeout;
		File file = new File(path);
		while (true)
		{
			if (!file.exists())
			{
				return Status.OK_STATUS;
			}
			try (RandomAccessFile access = new RandomAccessFile(file, "rw")) //$NON-NLS-1$
			{
				return Status.OK_STATUS;
			}
			catch (IOException e)
			{
				if (System.currentTimeMillis() > end)
				{
					return new Status(IStatus.ERROR, "com.aptana.stubs", "The file is locked: " + path, e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return Status.CANCEL_STATUS;
			}
		}
	}
}
