/*
 * Installs an npm package as a release. It builds an install command from the node package manager
 * and passes it, with the user's password, to the terminal installer singleton. A CoreException
 * thrown while building the command is returned as the status. A password is always reported as
 * required.
 */
package com.solroro.titanium.update;

import com.solroro.titanium.nodejs.core.INodePackageManager;
import com.solroro.titanium.nodejs.core.NPMInstallerCommand;
import com.solroro.titanium.nodejs.core.NodeJSCorePlugin;
import com.solroro.titanium.nodejs.ui.util.NPMTerminalInstaller;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

@SuppressWarnings("restriction")
public class NPMTerminalRelease extends TitaniumRelease
{

	/**
	 * When this is null, install uses the release name as the package name.
	 */
	private String packageName;

	protected NPMTerminalRelease(String packageName, String name, String version)
	{
		super(name, version, null);
		this.packageName = packageName;
	}

	@Override
	public IStatus install(char[] password, IProgressMonitor monitor)
	{
		try
		{
			// The release name is passed both as the package to install (when packageName is null)
			// and as the display name.
			NPMInstallerCommand installCommand = getNodePackageManager().getInstallCommand(
					(packageName == null ? getName() : packageName), getName(), true);
			NPMTerminalInstaller npmInstaller = NPMTerminalInstaller.getInstance();

			return npmInstaller.install(installCommand, password);
		}
		catch (CoreException e)
		{
			return e.getStatus();
		}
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
