// Stand-in for the base IDE's deploy provider type: deploys a project, contributed to the extension point
// com.aptana.stubs.deployProviders (attribute class) and run by the Deploy command.
package com.aptana.deploy;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IDeployProvider
{
	void deploy(IContainer selectedContainer, IProgressMonitor monitor);

	/** Whether this provider deploys the project without asking the user which provider to use. */
	boolean handles(IContainer selectedContainer);

	/** The name of the deploy menu item, or null for the provider's name. */
	String getDeployMenuName();
}
