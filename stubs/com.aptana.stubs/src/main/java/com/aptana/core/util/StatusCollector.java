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

	public void setStatus(IStatus status, Object key)
	{
		IStatus old = statuses.put(key, status);
		for (IStatusCollectorListener listener : new ArrayList<IStatusCollectorListener>(listeners))
		{
			listener.statusChanged(old == null ? Status.OK_STATUS : old, status);
		}
	}

	public void clearStatus(Object key)
	{
		setStatus(Status.OK_STATUS, key);
	}

	public void addListener(IStatusCollectorListener listener)
	{
		listeners.add(listener);
	}

	/** The collected statuses whose severity is in the mask. */
	public IStatus[] getStatuses(int severityMask)
	{
		List<IStatus> found = new ArrayList<IStatus>();
		for (IStatus status : statuses.values())
		{
			if (status.matches(severityMask))
			{
				found.add(status);
			}
		}
		return found.toArray(new IStatus[found.size()]);
	}
}
