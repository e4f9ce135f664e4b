/*
 * Represents an npm package release. install builds an update command for the package and runs it
 * through the node package manager. isInstalled and isLatest both ask the package manager for the
 * installed version. A CoreException during that lookup counts as not installed, so isLatest then
 * also returns false. The release is never required but always asks for a password.
 */
package com.solroro.titanium.update.internal;

import com.solroro.titanium.nodejs.core.INodePackageManager;
import com.solroro.titanium.nodejs.core.NPMConfigurationComponent;
import com.solroro.titanium.nodejs.core.NPMInstallerCommand;
import com.solroro.titanium.nodejs.core.NodeJSCorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

import com.aptana.core.util.VersionUtil;
import com.solroro.titanium.update.TitaniumRelease;

@SuppressWarnings("restriction")
public class TitaniumNPMRelease extends TitaniumRelease
{

	private String packageName;
	private boolean newInstallation;

	/**
	 * Takes the package name, display name and version from the configuration component, and
	 * leaves newInstallation false.
	 */
	public TitaniumNPMRelease(NPMConfigurationComponent component)
	{
		this(component.getPackageName(), component.getDisplayName(), component.getVersion());
	}

	protected TitaniumNPMRelease(String packageName, String name, String version)
	{
		this(packageName, name, version, false);
	}

	protected TitaniumNPMRelease(String packageName, String name, String version, boolean newInstallation)
	{
		super(name, version, null);
		this.packageName = packageName;
		this.newInstallation = newInstallation;
	}

	@Override
	public IStatus install(char[] password, IProgressMonitor monitor)
	{
		try
		{
			// This uses the update command rather than the install command, so the same path
			// serves an upgrade of an existing package.
			NPMInstallerCommand installCommand = getNodePackageManager().getUpdateCommand(packageName, getName(),
					true);
			return getNodePackageManager().install(installCommand, password, monitor);
		}
		catch (CoreException e)
		{
			return e.getStatus();
		}
	}

	public String getPackageName()
	{
		return packageName;
	}

	@Override
	public boolean isInstalled()
	{
		return getInstalledVersion() != null;
	}

	/**
	 * Whether the installed version is this one or newer.
	 */
	@Override
	public boolean isLatest()
	{
		Version installed = getInstalledVersion();
		Version wanted = VersionUtil.parseVersion(getVersion());
		// Example: installed 1.2.0 against wanted 1.1.5 gives true. If parsing the wanted version
		// yields null, any installed version counts as latest.
		return installed != null && (wanted == null || installed.compareTo(wanted) >= 0);
	}

	/**
	 * A CoreException becomes null, so callers cannot tell a failed lookup from a null returned by
	 * the package manager.
	 */
	private Version getInstalledVersion()
	{
		try
		{
			return getNodePackageManager().getInstalledVersion(packageName);
		}
		catch (CoreException e)
		{
			return null;
		}
	}

	@Override
	public boolean isRequired()
	{
		return false;
	}

	@Override
	public boolean isPasswordRequired()
	{
		return true;
	}

	protected INodePackageManager getNodePackageManager()
	{
		return NodeJSCorePlugin.getDefault().getNodePackageManager();
	}

}
