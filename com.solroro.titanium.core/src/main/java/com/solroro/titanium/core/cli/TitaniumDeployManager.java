/*
 * Keeps the registered deploy listeners and relays each deploy step or error of a launch to all of
 * them, in the order they were added.
 */
package com.solroro.titanium.core.cli;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.core.ILaunch;

import com.solroro.titanium.core.cli.ITitaniumDeployListener.TitaniumDeployError;
import com.solroro.titanium.core.cli.ITitaniumDeployListener.TitaniumDeployStep;

/**
 * The deploy manager of the core plug-in. Listeners may remove themselves while being told.
 */
public class TitaniumDeployManager implements ITitaniumDeployManager
{
	/**
	 * Each loop walks a snapshot of the list, so a listener may add or remove listeners while
	 * being told without a ConcurrentModificationException; one added during a fire is not told of
	 * that event.
	 */
	private final List<ITitaniumDeployListener> listeners = new CopyOnWriteArrayList<ITitaniumDeployListener>();

	public void addListener(ITitaniumDeployListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(ITitaniumDeployListener listener)
	{
		listeners.remove(listener);
	}

	public void fireEvent(ILaunch launch, TitaniumDeployStep step)
	{
		for (ITitaniumDeployListener listener : listeners)
		{
			// Nothing catches here, so an exception from one listener stops the listeners after it
			// from being told.
			listener.stateChanged(launch, step);
		}
	}

	public void fireError(ILaunch launch, TitaniumDeployError error)
	{
		// Passes null as the additional info, so listeners must accept null there.
		fireError(launch, error, null);
	}

	public void fireError(ILaunch launch, TitaniumDeployError error, String additionalInfo)
	{
		for (ITitaniumDeployListener listener : listeners)
		{
			listener.error(launch, error, additionalInfo);
		}
	}
}
