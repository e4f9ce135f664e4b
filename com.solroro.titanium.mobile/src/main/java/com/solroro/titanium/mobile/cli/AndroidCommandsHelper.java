/*
 * Starts Android distribution packaging for a project. packageProject reads the SDK, keystore
 * path, password, alias and output path from the launch configuration and converts the paths to
 * IPath values. It passes them, with an environment map and any extra arguments, to the subclass's
 * doPackageProject, which starts the actual process. Once the process is started, a distribute
 * usage event with the app's ID, name and GUID is sent. The returned Process is null when the
 * monitor is already cancelled or a required value is null.
 */
package com.solroro.titanium.mobile.cli;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

public abstract class AndroidCommandsHelper extends CommandsHelper
{

    public Process packageProject(IProject project, ILaunchConfiguration configuration,
            IProgressMonitor monitor) throws CoreException
    {
        // A null monitor is accepted; cancellation is checked only once, before any configuration
        // attribute is read.
        if (monitor != null)
        {
            monitor.beginTask(
                    com.solroro.titanium.mobile.android.launching.Messages.AndroidPackagerLaunchConfigurationDelegate_CreatingDistribution_Message,
                    IProgressMonitor.UNKNOWN);
            if (monitor.isCanceled())
            {
                return null;
            }
        }

        AndroidSDKEntity sdkEntity = AndroidLaunchConfigurationUtil
                .getConfiguredSDK(configuration);
        // Unset attributes default to the empty string, so an unset keystore or output path passes
        // the null check below and reaches doPackageProject as an empty path.
        String keystorePathValue = configuration.getAttribute(
                "keystore_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String keyStorePassword = configuration.getAttribute(
                "keystore_password", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String keyStoreAlias = configuration.getAttribute(
                "keystore_alias", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String outputPathValue = configuration.getAttribute(
                "distribute_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
        Process osProcess = null;

        // keyStoreAlias is not part of this check; when any listed value is null, such as an
        // unconfigured SDK, no process is started and null is returned.
        if (project != null && sdkEntity != null && keystorePathValue != null
                && keyStorePassword != null && outputPathValue != null)
        {
            TitaniumProject tiProject = new TitaniumProject(project);
            IPath keyStorePath = Path.fromOSString(keystorePathValue);
            IPath outputPath = Path.fromOSString(outputPathValue);
            Map<String, String> environment = new HashMap<String, String>();
            // The keystore password is also put into the environment map under this key, for
            // doPackageProject to use along with the password argument.
            environment.put("textToObfuscate", //$NON-NLS-1$
                    keyStorePassword);

            try
            {
                // The base CommandsHelper.extractAdditionalArguments returns null, so
                // doPackageProject must accept a null list unless the subclass overrides it.
                osProcess = doPackageProject(project, sdkEntity, keyStorePassword, keyStoreAlias,
                        tiProject, keyStorePath, outputPath, environment,
                        extractAdditionalArguments(configuration));
                // Reached only when doPackageProject returned without throwing; an IOException
                // skips the usage event.
                MobileUsageUtil.sendDistributeEvent(null, "android", tiProject.getAppID(), //$NON-NLS-1$
                        tiProject.getAppName(), tiProject.getGUID());
            }
            catch (IOException e)
            {
                // An IOException is wrapped in a CoreException tagged with the plugin ID; a
                // CoreException from doPackageProject passes through unchanged.
                throw new CoreException(
                        new Status(
                                IStatus.ERROR,
                                "com.solroro.titanium.mobile", //$NON-NLS-1$
                                com.solroro.titanium.mobile.android.launching.Messages.AndroidPackagerLaunchConfigurationDelegate_Launch_Error,
                                e));
            }

        }
        return osProcess;
    }

    /**
     * Implemented by each concrete helper: it must start the packaging process and return it, or
     * throw.
     */
    protected abstract Process doPackageProject(IProject project, AndroidSDKEntity sdkEntity,
            String keyStorePassword, String keyStoreAlias, TitaniumProject tiProject,
            IPath keyStorePath, IPath outputPath, Map<String, String> environment,
            List<String> additionalArguments) throws CoreException, IOException;

}
