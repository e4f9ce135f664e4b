/*
 * Answers every SDK command without doing any work: commands that report an IStatus get back one
 * shared error status, commands that must hand back a process throw a CoreException carrying that
 * same status, and queries answer with an empty list, an iOS info built from an empty map, or
 * null.
 */
package com.solroro.titanium.core.cli;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

import com.aptana.projects.ProjectData;
import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.ProvisioningProfile.ProvisioningProfileType;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.launching.LogLevel;

/**
 * The handler used when no SDK handler is contributed: it reports nothing found, and every command
 * fails with an error status.
 */
public class NullTitaniumSDKCommandHandler implements ITitaniumSDKCommandsHandler
{
	/**
	 * Built once and shared by every method, so callers that compare or log the result always see
	 * the same plug-in id, severity and message.
	 */
	private static final IStatus NO_HANDLER = new Status(IStatus.ERROR, TitaniumCorePlugin.PLUGIN_ID,
			"No Titanium SDK commands handler is installed"); //$NON-NLS-1$

	public IStatus createProject(ProjectData projectData, IProgressMonitor monitor)
	{
		// Returned rather than thrown because the method reports failure through its IStatus
		// result; callers must check the severity.
		return NO_HANDLER;
	}

	public IStatus updateProject(IProject project, Set<String> deployTargets, IProgressMonitor monitor)
	{
		return NO_HANDLER;
	}

	public IStatus clean(IProject project, IProgressMonitor monitor)
	{
		return NO_HANDLER;
	}

	public Process packageProject(IProject project, DeployTarget deployTarget, LogLevel logLevel,
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException
	{
		// No process can be returned, so the failure is thrown instead, with the shared status
		// inside the CoreException.
		throw new CoreException(NO_HANDLER);
	}

	public Process packageProject(IProject project, DeployTarget deployTarget, LogLevel logLevel,
			ILaunchConfiguration configuration, String[] args, IProgressMonitor monitor) throws CoreException
	{
		throw new CoreException(NO_HANDLER);
	}

	public IStatus postPackageProject(Process process, IProject project, DeployTarget deployTarget,
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException
	{
		// Declared to throw, yet it returns the error status like the other IStatus commands.
		return NO_HANDLER;
	}

	/**
	 * iOS information with no certificates.
	 */
	public IOSInfo runPackagePrereqCheck(IProject project)
	{
		return new IOSInfo(Collections.<String, Object> emptyMap());
	}

	public List<ProvisioningProfile> getProvisioningProfiles(ProvisioningProfileType type)
	{
		return Collections.emptyList();
	}

	public ProvisioningProfile getProvisioningProfile(IProject project, IPath ipaPath) throws CoreException
	{
		// Callers get null here rather than an exception, so they must check for it before use.
		return null;
	}

	public List<Map<String, Object>> getAndroidTargets(IPath sdkPath) throws CoreException
	{
		return Collections.emptyList();
	}

	public IProcess run(IProject project, DeployTarget deployTarget, String mode, LaunchType launchType,
			DeployType deployType, LogLevel logLevel, ILaunchConfiguration configuration, ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		// Like the packaging and install methods, a run that needs a process fails by throwing.
		throw new CoreException(NO_HANDLER);
	}

	public Process installOnDevice(IProject project, DeployTarget deployTarget, ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		throw new CoreException(NO_HANDLER);
	}
}
