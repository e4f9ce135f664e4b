/*
 * Base launch shortcut that turns a selection or an editor into a resource and launches that
 * resource's project. The launch must pass preLaunchCheck, and then the first saved configuration
 * of the subclass's type that belongs to the project and passes include is reused. Otherwise a new
 * configuration is named, tied to the project, filled by setLaunchConfigurationDefaults, saved and
 * launched. A CoreException on the way is logged and shown in an error dialog.
 */
package com.solroro.titanium.ui.launching;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;

import com.aptana.core.logging.IdeLog;
import com.aptana.ui.util.UIUtils;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.ui.TitaniumUIPlugin;

/**
 * Launches the selected project (or the project of the editor's file) with the configuration of
 * the shortcut's type that is set up for it, made with the type's defaults when there is none.
 */
public abstract class AbstractTitaniumLaunchShortcut implements ILaunchShortcut
{
	/**
	 * Must name a registered launch configuration type, because every lookup, name prefix and
	 * creation goes through it.
	 */
	protected abstract String getLaunchConfigurationTypeId();

	/**
	 * Called on the unsaved working copy after the project name attribute and the mapped resource
	 * are set, so it may read them; the copy is saved right after.
	 */
	protected abstract void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy configuration);

	public void launch(ISelection selection, String mode)
	{
		if (selection instanceof IStructuredSelection && !selection.isEmpty())
		{
			// Only the first selected element is used; when it doesn't adapt to a resource, the
			// private launch returns without doing anything.
			launch(Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class), selection,
					mode);
		}
	}

	public void launch(IEditorPart editor, String mode)
	{
		IResource resource = Adapters.adapt(editor.getEditorInput(), IResource.class);
		if (resource != null)
		{
			launch(resource, new StructuredSelection(resource), mode);
		}
	}

	private void launch(IResource resource, ISelection selection, String mode)
	{
		// The null test comes first, so a subclass is never asked about a selection that has no
		// resource.
		if (resource == null || !preLaunchCheck(selection, mode))
		{
			return;
		}
		try
		{
			ILaunchConfiguration configuration = findLaunchConfiguration(resource.getProject());
			if (configuration == null)
			{
				configuration = createLaunchConfiguration(resource);
			}
			if (configuration != null)
			{
				DebugUITools.launch(configuration, mode);
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(TitaniumUIPlugin.getDefault(), e);
			ErrorDialog.openError(UIUtils.getActiveShell(), null, null, e.getStatus());
		}
	}

	/**
	 * Whether the launch may go ahead for the selection; true unless a subclass asks the user.
	 */
	protected boolean preLaunchCheck(ISelection selection, String mode)
	{
		return true;
	}

	/**
	 * Whether a configuration of the type for the project is one this shortcut launches.
	 */
	protected boolean include(ILaunchConfiguration configuration) throws CoreException
	{
		return true;
	}

	protected String getLaunchConfigurationNamePrefix()
	{
		return getLaunchConfigurationType().getName();
	}

	protected ILaunchConfigurationType getLaunchConfigurationType()
	{
		return getLaunchManager().getLaunchConfigurationType(getLaunchConfigurationTypeId());
	}

	protected ILaunchConfiguration findLaunchConfiguration(IProject project) throws CoreException
	{
		for (ILaunchConfiguration configuration : getLaunchManager().getLaunchConfigurations(
				getLaunchConfigurationType()))
		{
			// The first configuration in the launch manager's order that records this project and
			// passes include wins, so with several matches only that one is ever reused.
			if (project.equals(TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration))
					&& include(configuration))
			{
				return configuration;
			}
		}
		return null;
	}

	protected ILaunchConfiguration createLaunchConfiguration(IResource resource) throws CoreException
	{
		IProject project = resource.getProject();
		// The name is the type's name, a dash and the project name, made unique by the launch
		// manager; for example, type Android Emulator and project demo give Android Emulator -
		// demo, or a variant of it if that name is taken. A null container stores the
		// configuration locally in the workspace metadata.
		ILaunchConfigurationWorkingCopy workingCopy = getLaunchConfigurationType().newInstance(null,
				getLaunchManager().generateLaunchConfigurationName(
						getLaunchConfigurationNamePrefix() + " - " + project.getName())); //$NON-NLS-1$
		workingCopy.setAttribute(TitaniumLaunchConfigurationUtil.ATTR_PROJECT_NAME, project.getName());
		// Mapping the project ties the configuration to that resource in the debug framework.
		workingCopy.setMappedResources(new IResource[] { project });
		setLaunchConfigurationDefaults(workingCopy);
		return workingCopy.doSave();
	}

	private static ILaunchManager getLaunchManager()
	{
		return DebugPlugin.getDefault().getLaunchManager();
	}
}
