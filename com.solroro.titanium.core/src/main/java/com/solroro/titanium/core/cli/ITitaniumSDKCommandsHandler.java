/*
 * Declares the operations one Titanium SDK generation offers for a project, from creation through
 * update, clean, packaging, prerequisite and profile queries, running and device install. The two
 * enums map their constants to the exact strings the CLI expects, so callers can put a constant
 * straight into an argument list. Methods that report a result return IStatus, while those that
 * start work return a Process or IProcess, or throw CoreException.
 */
package com.solroro.titanium.core.cli;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

import com.aptana.projects.ProjectData;
import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.ProvisioningProfile.ProvisioningProfileType;
import com.solroro.titanium.core.launching.LogLevel;

/**
 * Creates, updates, cleans, runs and packages Titanium projects with the tools of one Titanium SDK
 * generation. Get one with {@link com.solroro.titanium.core.TitaniumCorePlugin#getCommandHandler(String)}.
 */
public interface ITitaniumSDKCommandsHandler
{
	/**
	 * Deploy types; {@link #toString()} is the CLI's --deploy-type value.
	 */
	enum DeployType
	{
		/**
		 * Each constant's value is the lowercase string passed as --deploy-type; toDeployType maps
		 * it back.
		 */
		DEVELOPMENT("development"), TEST("test"), PRODUCTION("production"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private final String value;

		private DeployType(String value)
		{
			this.value = value;
		}

		/**
		 * The deploy type with this CLI value, or null.
		 */
		public static DeployType toDeployType(String value)
		{
			// Scans all three constants; the match is case-sensitive, so "test" gives TEST while
			// "Test" or null gives null.
			for (DeployType type : values())
			{
				if (type.value.equals(value))
				{
					return type;
				}
			}
			return null;
		}

		/**
		 * Because toString is overridden, string concatenation yields the CLI value, so PRODUCTION
		 * becomes "production"; use name() to get the constant's name.
		 */
		@Override
		public String toString()
		{
			return value;
		}
	}

	/**
	 * Where an app is launched; {@link #toString()} is the CLI's --target value.
	 */
	enum LaunchType
	{
		/**
		 * Values are hyphenated where the CLI needs it, for example DIST_ADHOC becomes
		 * "dist-adhoc"; there is no reverse lookup here.
		 */
		SIMULATOR("simulator"), EMULATOR("emulator"), DEVICE("device"), BROWSER("browser"), DISTRIBUTE("distribute"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		DIST_ADHOC("dist-adhoc"), DIST_APPSTORE("dist-appstore"), DIST_PLAYSTORE("dist-playstore"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private final String value;

		private LaunchType(String value)
		{
			this.value = value;
		}

		@Override
		public String toString()
		{
			return value;
		}
	}

	IStatus createProject(ProjectData projectData, IProgressMonitor monitor);

	IStatus updateProject(IProject project, Set<String> deployTargets, IProgressMonitor monitor);

	IStatus clean(IProject project, IProgressMonitor monitor);

	Process packageProject(IProject project, DeployTarget deployTarget, LogLevel logLevel,
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException;

	Process packageProject(IProject project, DeployTarget deployTarget, LogLevel logLevel,
			ILaunchConfiguration configuration, String[] args, IProgressMonitor monitor) throws CoreException;

	IStatus postPackageProject(Process process, IProject project, DeployTarget deployTarget,
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException;

	/**
	 * The result wraps the map the SDK tools report; IOSInfo reads the certificate names from it.
	 */
	IOSInfo runPackagePrereqCheck(IProject project);

	List<ProvisioningProfile> getProvisioningProfiles(ProvisioningProfileType type);

	ProvisioningProfile getProvisioningProfile(IProject project, IPath ipaPath) throws CoreException;

	List<Map<String, Object>> getAndroidTargets(IPath sdkPath) throws CoreException;

	IProcess run(IProject project, DeployTarget deployTarget, String mode, LaunchType launchType,
			DeployType deployType, LogLevel logLevel, ILaunchConfiguration configuration, ILaunch launch,
			IProgressMonitor monitor) throws CoreException;

	Process installOnDevice(IProject project, DeployTarget deployTarget, ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException;
}
