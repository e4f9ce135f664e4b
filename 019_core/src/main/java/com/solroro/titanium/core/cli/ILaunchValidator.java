package com.solroro.titanium.core.cli;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;

import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.LaunchType;

// Placeholder for the core type being written elsewhere; drop on merge.
public interface ILaunchValidator
{
	IStatus validate(ILaunchConfiguration configuration, LaunchType launchType, List<String> args,
			IProgressMonitor monitor);
}
