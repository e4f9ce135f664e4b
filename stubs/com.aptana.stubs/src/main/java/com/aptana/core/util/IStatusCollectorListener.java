// Stand-in for the base IDE's status collector listener: told when a collected status changes.
package com.aptana.core.util;

import org.eclipse.core.runtime.IStatus;

public interface IStatusCollectorListener
{
	void statusChanged(IStatus oldStatus, IStatus newStatus);
}
