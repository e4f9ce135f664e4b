package com.solroro.titanium.nodejs.ui.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

import com.solroro.titanium.nodejs.core.NPMInstallerCommand;
import com.solroro.titanium.nodejs.core.NodeJSCorePlugin;

/**
 * Runs npm installs for the user; there is no terminal view, so the command runs in the background
 * and its result is returned.
 */
public class NPMTerminalInstaller
{
	private static final NPMTerminalInstaller INSTANCE = new NPMTerminalInstaller();

	public static NPMTerminalInstaller getInstance()
	{
		return INSTANCE;
	}

	public IStatus install(NPMInstallerCommand command, char[] password) throws CoreException
	{
		return NodeJSCorePlugin.getDefault().getNodePackageManager().install(command, password,
				new NullProgressMonitor());
	}
}
