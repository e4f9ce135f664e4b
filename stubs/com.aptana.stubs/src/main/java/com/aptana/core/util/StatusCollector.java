// Stand-in for the base IDE's status collector: one status per key. Each status set tells the listeners the
// collected status (the most severe one, the first of its severity); one set while they are being told (a listener
// that checks again) is kept without telling them again.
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
	private IStatus told = Status.OK_STATUS;
	private boolean telling;

	public void setStatus(IStatus status, Object key)
	{
		statuses.put(key, status == null ? Status.OK_STATUS : status);
		if (telling)
		{
			return;
		}
		IStatus old = told;
		told = getStatus();
		telling = true;
		try
		{
			for (IStatusCollectorListener listener : new ArrayList<IStatusCollectorListener>(listeners))
			{
				listener.statusChanged(old, told);
			}
		}
		finally
		{
			telling = false;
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

	/** The most severe of the collected statuses (the first of that severity), OK when there is none. */
	private IStatus getStatus()
	{
		IStatus worst = Status.OK_STATUS;
		for (IStatus status : statuses.values())
		{
			if (status.getSeverity() > worst.getSeverity() || worst == Status.OK_STATUS)
			{
				worst = status;
			}
		}
		return worst;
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
