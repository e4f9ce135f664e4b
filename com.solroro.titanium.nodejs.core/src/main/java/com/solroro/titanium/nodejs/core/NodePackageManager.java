/*
 * Builds npm command lines and runs them as a child process. When a password is given, it puts
 * sudo -S in front and writes the password to the process's standard input. Installed versions
 * come from the JS core plug-in's package manager as strings and are parsed into OSGi versions.
 */
package com.solroro.titanium.nodejs.core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.js.core.JSCorePlugin;

/**
 * The npm package manager: versions come from the base IDE's npm ("npm ls -g"), installs run "npm install".
 */
class NodePackageManager implements INodePackageManager
{
	public Version getInstalledVersion(String packageName) throws CoreException
	{
		String version = JSCorePlugin.getDefault().getNodePackageManager().getInstalledVersion(packageName);
		// A null result means the package is not installed, and it is passed through instead of
		// being parsed.
		return version == null ? null : VersionUtil.parseVersion(version);
	}

	public NPMInstallerCommand getInstallCommand(String packageName, String displayName, boolean global)
	{
		List<String> commandLine = new ArrayList<String>();
		commandLine.add("npm"); //$NON-NLS-1$
		commandLine.add("install"); //$NON-NLS-1$
		// Example: ("alloy", "Alloy", true) gives npm install -g alloy; with false, the -g is left
		// out.
		if (global)
		{
			commandLine.add("-g"); //$NON-NLS-1$
		}
		commandLine.add(packageName);
		return new NPMInstallerCommand(displayName, commandLine);
	}

	public NPMInstallerCommand getUpdateCommand(String packageName, String displayName, boolean global)
	{
		// An update is an install of the @latest tag, so "alloy" becomes npm install -g
		// alloy@latest.
		return getInstallCommand(packageName + "@latest", displayName, global); //$NON-NLS-1$
	}

	public IStatus install(NPMInstallerCommand command, char[] password, IProgressMonitor monitor)
			throws CoreException
	{
		// Copied so that inserting sudo does not change the command object's own list.
		List<String> commandLine = new ArrayList<String>(command.getCommandLine());
		boolean sudo = password != null && password.length > 0;
		if (sudo)
		{
			// Both are inserted at index 0, so "-S" is pushed right by "sudo", giving sudo -S npm
			// install ...; with -S, sudo reads the password from standard input.
			commandLine.add(0, "-S"); //$NON-NLS-1$
			commandLine.add(0, "sudo"); //$NON-NLS-1$
		}
		try
		{
			Process process = ProcessUtil.run(commandLine.get(0), null, null,
					commandLine.subList(1, commandLine.size()).toArray(new String[0]));
			// Standard input is closed here even without sudo, so the command never waits for
			// input.
			try (OutputStream in = process.getOutputStream())
			{
				if (sudo)
				{
					// The newline ends the password line that sudo reads.
					in.write((new String(password) + '\n').getBytes(StandardCharsets.UTF_8));
				}
			}
			IStatus status = ProcessUtil.processResult(process);
			if (!status.isOK())
			{
				// Example message: "Alloy: " followed by the failed result's message.
				return new Status(IStatus.ERROR, NodeJSCorePlugin.PLUGIN_ID, StringUtil.concat(
						command.getDisplayName(), ": ", status.getMessage())); //$NON-NLS-1$
			}
			return status;
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, NodeJSCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}
}
