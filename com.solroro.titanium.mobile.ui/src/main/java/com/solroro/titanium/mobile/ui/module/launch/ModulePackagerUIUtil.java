/*
 * Static helpers for module packaging: one writes the packager attributes into a launch
 * configuration, another attaches a built module to a project after checks. setSDKDefaults and the
 * iOS tab both write through updateModulePackagerLaunchConfiguration. attachModuleWithChecks
 * returns an ERROR status for an inaccessible project and CANCEL_STATUS when tiapp.xml
 * verification fails; otherwise it calls ModulePackagerUtil.attachModule.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.mobile.module.launching.ModulePackagerUtil;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.editor.common.util.EditorUtil;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class ModulePackagerUIUtil {

	public static void updateModulePackagerLaunchConfiguration(ILaunchConfigurationWorkingCopy wc, IProject project, IPath dest, TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget)
	{
		// A null project, as passed by setSDKDefaults, leaves the resource mapping and the project
		// name attribute unset.
		if (project != null)
		{
			wc.setMappedResources(new IResource[] { project });
			wc.setAttribute("ATTR_PROJECT_NAME", project //$NON-NLS-1$
					.getName());
		}

		// dest must be non-null here; the launch delegate reads it back with an empty default.
		wc.setAttribute("distribute_path", dest.toOSString()); //$NON-NLS-1$
		wc.setAttribute("com.solroro.titanium.mobile.module.deploy_target", deployTarget.toString()); //$NON-NLS-1$
		// True for every target except DIRECTORY, for example SDK gives true and DIRECTORY gives
		// false; the delegate passes this value to processModule as shouldUnzip.
		wc.setAttribute("ATTR_DISTRIBUTE_UNZIPPED", !TitaniumModuleUpdaterUtil.DEPLOY_TARGET.DIRECTORY.equals(deployTarget)); //$NON-NLS-1$

		// Capturing output lets the console show what build.py prints.
		wc.setAttribute("org.eclipse.debug.core.capture_output", true); //$NON-NLS-1$ 
		wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", false); //$NON-NLS-1$
	}

	/**
	 * Points a shortcut's new configuration at the Titanium SDK, the target the packagers fall back to.
	 */
	public static void setSDKDefaults(ILaunchConfigurationWorkingCopy wc)
	{
		// Uses the core plugin's TITANIUM_SDK_PATH preference as the destination, with SDK as the
		// deploy target.
		updateModulePackagerLaunchConfiguration(wc, null, Path.fromOSString(Platform.getPreferencesService().getString(
				"com.solroro.titanium.core", "TITANIUM_SDK_PATH", "", null)), TitaniumModuleUpdaterUtil.DEPLOY_TARGET.SDK); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static IStatus attachModuleWithChecks(IProject project, String moduleID,
			String platform, String version) {

		// Built first because the inaccessible-project message wraps it.
		final String genericError = MessageFormat.format(
				Messages.ModulePackagerUtil_errorAttachingModule, project
						.getName());
		
		if (!project.isAccessible()) {
			return new Status(IStatus.ERROR,
					"com.solroro.titanium.mobile",   //$NON-NLS-1$
					MessageFormat.format(
							Messages.ModulePackagerUtil_errorProjectNotAccessible,
							genericError));
		}

		if (!verifySavedTiapp(project)) {
			// The caller treats CANCEL_STATUS as neither success nor error, so it shows nothing
			// and opens no editor.
			return Status.CANCEL_STATUS;
		}

		return ModulePackagerUtil.attachModule(project, moduleID, platform, version);
	}

	public static boolean verifySavedTiapp(IProject project) {
		// A false result makes attachModuleWithChecks cancel before any attach is attempted.
		return EditorUtil.verifySaveEditor(project,
				"tiapp.xml",  //$NON-NLS-1$
				Messages.ModulePackagerUIUtil_dirtyTiappSaveQuestion);
	}
}
