package com.solroro.titanium.core.cli;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

// Placeholder for the core type being written elsewhere; drop on merge.
public class NodeJSExecuter
{
	public IPath getCLIPath()
	{
		return null;
	}

	public Process run(boolean login, Map<String, String> env, IPath cli, IPath cwd, boolean redirect, String... args)
			throws CoreException
	{
		return null;
	}

	public Process run(boolean login, IPath cli, IPath cwd, String[] args) throws CoreException
	{
		return null;
	}

	public IStatus runCommandLoggedIn(IPath cli, IPath cwd, String[] args)
	{
		return null;
	}

	public IStatus runCommandWithNoLogin(IPath cwd, String... args)
	{
		return null;
	}

	public void login()
	{
	}

	public void logout()
	{
	}
}
