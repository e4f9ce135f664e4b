// Stand-in for the base IDE's overwrite question: asked when a copy or move meets an existing file.
package com.aptana.core.io.efs;

import org.eclipse.core.runtime.CoreException;

public interface IOverwriteHandler
{
	/** Whether to overwrite after the copy or move failed with this error. */
	boolean shouldOverwrite(CoreException e);
}
