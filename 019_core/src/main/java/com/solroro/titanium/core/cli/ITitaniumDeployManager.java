package com.solroro.titanium.core.cli;

import org.eclipse.debug.core.ILaunch;

import com.solroro.titanium.core.cli.ITitaniumDeployListener.TitaniumDeployError;
import com.solroro.titanium.core.cli.ITitaniumDeployListener.TitaniumDeployStep;

// Placeholder for the core type being written elsewhere; drop on merge.
public interface ITitaniumDeployManager
{
	void fireEvent(ILaunch launch, TitaniumDeployStep step);

	void fireError(ILaunch launch, TitaniumDeployError error);

	void fireError(ILaunch launch, TitaniumDeployError error, String message);
}
