package com.solroro.titanium.publish;

import com.solroro.titanium.core.TitaniumProject;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Packages a project for one platform before it is published.
 */
public interface IMobilePlatformPackageFactory
{
	void performBuild(ILaunchConfiguration config, ILaunch launch, Map<String, String> parameters,
			TitaniumProject titaniumProject, IProgressMonitor monitor) throws CoreException;
}
