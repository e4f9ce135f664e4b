/*
 * Builds a contributed platform through the Node.js CLI. run receives the project, the deploy
 * target, deploy type and log level, a flag for waiting, and the launch and monitor. It returns
 * the resulting IProcess or throws a CoreException.
 */
package com.solroro.titanium.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;
import com.solroro.titanium.core.launching.LogLevel;

/**
 * Builds a contributed platform through the Node.js Titanium CLI.
 */
public interface INodeJSCommandsHelper
{
	IProcess run(IProject project, DeployTarget deployTarget, DeployType deployType, LogLevel logLevel,
			boolean waitFor, ILaunch launch, IProgressMonitor monitor) throws CoreException;
}
