package com.solroro.titanium.nodejs.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * Installs and queries global npm packages.
 */
public interface INodePackageManager
{
	/**
	 * The installed version of a global package, or null when it is not installed.
	 */
	Version getInstalledVersion(String packageName) throws CoreException;

	NPMInstallerCommand getInstallCommand(String packageName, String displayName, boolean global)
			throws CoreException;

	NPMInstallerCommand getUpdateCommand(String packageName, String displayName, boolean global)
			throws CoreException;

	/**
	 * Runs the command, through sudo when a password is given.
	 */
	IStatus install(NPMInstallerCommand command, char[] password, IProgressMonitor monitor) throws CoreException;
}
