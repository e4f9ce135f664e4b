// Stand-in for the base IDE's status collector: one status per key, listeners told of each change.
package com.aptana.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StatusCollector
{
	private final Map<Object, IStatus> statuses = new LinkedHashMap<Object, IStatus>();
	private final List<IStatusCollectorListener> listeners = new ArrayList<IStatusCollectorListener>();

	public void addListener(IStatusCollectorListener listener)
	{
		listeners.add(listener);
	}

	public void setStatus(IStatus status, Object key)
	{
		IStatus old = statuses.put(key, status);
		fireChanged(old, status);
	}

	public void clearStatus(Object key)
	{
		IStatus old = statuses.remove(key);
		if (old != null)
		{
			fireChanged(old, Status.OK_STATUS);
		}
	}

	/** The statuses whose severity is in the mask, e.g. IStatus.ERROR | IStatus.WARNING. */
	public IStatus[] getStatuses(int severityMask)
	{
		List<IStatus> result = new ArrayList<IStatus>();
		for (IStatus status : statuses.values())
		{
			if (status.matches(severityMask))
			{
				result.add(status);
			}
		}
		return result.toArray(new IStatus[result.size()]);
	}

	private void fireChanged(IStatus oldStatus, IStatus newStatus)
	{
		for (IStatusCollectorListener listener : new ArrayList<IStatusCollectorListener>(listeners))
		{
			listener.statusChanged(oldStatus, newStatus);
		}
	}
}
