package com.solroro.titanium.core.cli;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;

import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.LaunchType;

/**
 * Checks a launch before the CLI starts; a status that is not OK stops it. Contributed through
 * the extension point com.solroro.titanium.core.launchValidators.
 */
public interface ILaunchValidator
{
	/**
	 * @param args
	 *            the CLI arguments about to be run
	 */
	IStatus validate(ILaunchConfiguration configuration, LaunchType launchType, List<String> args,
			IProgressMonitor monitor);
}
