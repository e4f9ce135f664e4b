package com.solroro.titanium.mobile.ui.wizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A platform's packaging step in a wizard: the pages that collect its settings, then the build they describe.
 */
public interface IPlatformBuildConfigurator
{
	IWizardPage[] createConfigurationWizardPages();

	/** Keeps the pages' values. */
	void saveConfiguration();

	/** Builds the package; a null monitor runs the build as a launch in the foreground. */
	IStatus buildConfiguration(IProgressMonitor monitor);

	/** The folder the build writes, or null. */
	IPath getBuildOutputLocation();

	/** The configuration the pages edit; none for a configurator that keeps it to itself. */
	default Object getConfiguration()
	{
		return null;
	}
}
