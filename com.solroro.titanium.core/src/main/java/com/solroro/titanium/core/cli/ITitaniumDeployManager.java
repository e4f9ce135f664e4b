/*
 * Declares a hub for on-device deployment progress: listeners are added and removed, and callers
 * fire a deploy step or an error, with or without extra details, to be passed on to them.
 */
package com.solroro.titanium.core.cli;

import org.eclipse.debug.core.ILaunch;

import com.solroro.titanium.core.cli.ITitaniumDeployListener.TitaniumDeployError;
import com.solroro.titanium.core.cli.ITitaniumDeployListener.TitaniumDeployStep;

/**
 * Passes on-device deployment progress to the registered listeners.
 */
public interface ITitaniumDeployManager
{
	void addListener(ITitaniumDeployListener listener);

	void removeListener(ITitaniumDeployListener listener);

	void fireEvent(ILaunch launch, TitaniumDeployStep step);

	void fireError(ILaunch launch, TitaniumDeployError error);

	void fireError(ILaunch launch, TitaniumDeployError error, String additionalInfo);
}
