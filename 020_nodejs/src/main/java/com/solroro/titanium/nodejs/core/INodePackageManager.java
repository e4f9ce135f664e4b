package com.solroro.titanium.nodejs.core;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

/**
 * The npm packages installed for the user (globally).
 */
public interface INodePackageManager
{
	/**
	 * The installed version of the package, or null when it is not installed.
	 */
	Version getInstalledVersion(String packageName) throws CoreException;
}
