/*
 * Meets the debug IStatusHandler contract by returning null for every status, whatever the source.
 */
package com.solroro.titanium.mobile.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;

public class StatusHandler implements IStatusHandler
{

	public Object handleStatus(IStatus status, Object source) throws CoreException
	{
		return null;
	}

}
