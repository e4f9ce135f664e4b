package com.solroro.titanium.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;

/**
 * Builds and packages a contributed platform with the SDK's own scripts (SDKs before the Node.js
 * CLI).
 */
public interface ILegacyCommandsHelper
{
	IProcess run(IProject project, DeployType deployType, boolean waitFor, ILaunch launch, IProgressMonitor monitor)
			throws CoreException;

	Process packageProject(IProject project, IProgressMonitor monitor) throws CoreException;
}
