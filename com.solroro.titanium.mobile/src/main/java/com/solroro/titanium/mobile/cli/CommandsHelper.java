package com.solroro.titanium.mobile.cli;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumUserManager;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

public abstract class CommandsHelper {

    public static SDKEntity getTitaniumMobileSDK(IProject project) throws CoreException
    {
        // A null project falls back to the latest installed SDK; otherwise the SDK configured for
        // the project is used.
        return project == null ? TitaniumMobileSDKLocator
                .getInstance().getLatestVersion() : TitaniumMobileSDKTools
                .getProjectSDK(project);
    }

    public static IPath getPythonPath()
    {
        return TitaniumCorePlugin.getPythonScriptExecuter().getPythonPath();
    }

    /**
     * Get CLI user manager for managing the user credentials
     * 
     * @return {@link TitaniumUserManager}
     */
    public static TitaniumUserManager getUserManager() {
        return TitaniumCorePlugin.getDefault().getUserManager();
    }

    /**
     * Extracts additional arguments that are specified in the launch
     * configuration.
     * 
     * @param configuration
     *            The {@link ILaunchConfiguration} configuration.
     * @return List<String> A {@link List} of {@link String} that represents the
     *         arguments to use for the command.
     * @throws CoreException
     */
    protected List<String> extractAdditionalArguments(ILaunchConfiguration configuration)
            throws CoreException {
        // The base returns null to mean no extra arguments; subclasses override this to supply
        // some.
        return null;
    }
}
