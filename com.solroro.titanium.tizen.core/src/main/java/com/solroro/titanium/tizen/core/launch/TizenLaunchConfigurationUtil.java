package com.solroro.titanium.tizen.core.launch;

import com.solroro.titanium.mobile.PlatformPackageConfiguration;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.StringUtil;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class TizenLaunchConfigurationUtil
{
	/**
	 * Create a Tizen packager launch configuration.
	 * 
	 * @param packageConfig - The packager configuration settings from the wizard.
	 * @return {@link ILaunchConfiguration} - The resulting launch configuration
	 * @throws CoreException
	 */
	public static ILaunchConfiguration createPackagerLaunchConfiguration(PlatformPackageConfiguration packageConfig) throws CoreException
	{
		// The wizard's distribution location is an OS path string and is converted here.
		return createPackagerLaunchConfiguration(packageConfig.getProject(), Path.fromOSString(packageConfig.getDistributionLocation()));
	}	
	
	/**
	 * Create a packager launch configuration for a project and a given distribution path.
	 * 
	 * @param project - The project to package
	 * @param distributePath - The path to distribute the package to
	 * @return {@link ILaunchConfiguration} - The resulting launch configuration
	 * @throws CoreException
	 */
	public static ILaunchConfiguration createPackagerLaunchConfiguration(IProject project, IPath distributePath) throws CoreException
	{
		// An existing configuration is reused only when both its project name and its distribution
		// path match. Otherwise a new one is created and saved.
		ILaunchManager lManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = lManager.getLaunchConfigurationType(
			ITizenLaunchConfigurationConstants.ID_TIZEN_PACKAGER_LAUNCH_CONFIGURATION_TYPE);

		String projectName = project.getName();
		String distributePathString = distributePath.toOSString();

		// get the list of existing packager launch configurations of this type
		ILaunchConfiguration[] launchConfigs = lManager.getLaunchConfigurations(type);

		for (ILaunchConfiguration lc : launchConfigs)
		{
			// Missing attributes read as "", so they never match a non-empty project name or path.
			if (	ObjectUtil.areEqual(projectName, lc.getAttribute("ATTR_PROJECT_NAME", "")) &&
					ObjectUtil.areEqual(distributePathString, lc.getAttribute(ITizenLaunchConfigurationConstants.ATTR_DISTRIBUTE_PATH, "")))
			{
				return lc;
			}
		}

		ILaunchConfigurationWorkingCopy wc = createNewUniqueInstance(lManager, type, project);
		// set the project
		wc.setMappedResources(new IResource[]{project});
		wc.setAttribute("ATTR_PROJECT_NAME", projectName);
		wc.setAttribute(ITizenLaunchConfigurationConstants.ATTR_DISTRIBUTE_PATH, distributePathString);
		// Output is captured so the CLI output is available on the launched process.
		wc.setAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, true);

		// return saved launch config
		return wc.doSave();
	}
	
	private static ILaunchConfigurationWorkingCopy createNewUniqueInstance(ILaunchManager lManager, ILaunchConfigurationType type, IProject project) throws CoreException
	{
		// The launch manager makes the name unique by adding a suffix when "<type name> -
		// <project>" is already taken.
		String name = lManager.generateLaunchConfigurationName(
			MessageFormat.format("{0} - {1}", type.getName(), project.getName()));
		// A null container stores the configuration locally in the workspace metadata rather than
		// in a project file.
		ILaunchConfigurationWorkingCopy wc = type.newInstance(null, name);
		// mapped resource is used to render icons
		wc.setMappedResources(new IResource[] { project });
		return wc;	
	}
	
	/**
	 * Validate an existing distribution path and create one if it does not yet exist.
	 * e.g. - When the path is deleted
	 * 
	 * @param distributionLocation - The path to validate
	 * @return true when the path exists and is a writable directory
	 * @throws CoreException
	 */
	public static boolean validateDistributionPath(String distributionLocation)	throws CoreException
	{
		// Null and empty locations are both rejected.
		if (StringUtil.isEmpty(distributionLocation))
		{
			throw new CoreException(new Status(IStatus.ERROR,"com.solroro.titanium.tizen.core",
				Messages.TizenPackagerLaunchConfigurationDelegate_InvalidDistributionPath));
		}
		
		File dir = new File(distributionLocation);
	
		// create the destination directory
		if (!dir.exists() && !dir.mkdirs())
		{
			throw new CoreException(
				new Status(IStatus.ERROR,"com.solroro.titanium.tizen.core",
					MessageFormat.format(
						Messages.TizenPackagerLaunchConfigurationDelegate_ErrorCreatingDirectories,
						distributionLocation)));
		}
	
		if (!IOUtil.isWritableDirectory(dir))
		{
			throw new CoreException(new Status(IStatus.ERROR,"com.solroro.titanium.tizen.core",
				MessageFormat.format(
					Messages.TizenPackagerLaunchConfigurationDelegate_ErrorWritingDirectory,
					distributionLocation)));
		}
		return true;
	}
}
