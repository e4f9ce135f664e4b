package com.solroro.titanium.publish;

import com.solroro.titanium.core.TitaniumProject;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Packages a project for one platform before it is published, and shows the platform's settings on the publish
 * summary.
 */
public interface IMobilePlatformPackageFactory
{
	void performBuild(ILaunchConfiguration config, ILaunch launch, Map<String, String> parameters,
			TitaniumProject titaniumProject, IProgressMonitor monitor) throws CoreException;

	/** Adds the configuration's summary to the parent; its caption labels go into labels. */
	void createPlatformGroup(Object configuration, Composite parent, List<Control> labels);
}
