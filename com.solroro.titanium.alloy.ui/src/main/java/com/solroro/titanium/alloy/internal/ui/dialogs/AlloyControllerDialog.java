package com.solroro.titanium.alloy.internal.ui.dialogs;

import org.eclipse.core.runtime.IPath;

/**
 * Generates a controller with "alloy generate controller NAME": the controller, its view and its style.
 */
public class AlloyControllerDialog extends BaseAlloyGenerationDialog
{
	/**
	 * @param appFolder
	 *            the app folder of the Alloy project, which holds controllers, views and styles
	 */
	public AlloyControllerDialog(IPath appFolder)
	{
		super(new IPath[] { appFolder.append("controllers"), appFolder.append("views"), appFolder.append("styles") }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Messages.AlloyControllerDialog_controllerDialogTitle,
				Messages.AlloyControllerDialog_controllerDialogDescription);
	}

	@Override
	protected IPath[] getPathsToOpen()
	{
		IPath[] containers = getContainersPaths();
		String name = getAlloyResourceName();
		return new IPath[] { containers[0].append(name + JS_EXTENSION), containers[1].append(name + ".xml"), //$NON-NLS-1$
				containers[2].append(name + ".tss") }; //$NON-NLS-1$
	}

	@Override
	protected String[] getCommandArguments()
	{
		return new String[] { "generate", "controller", getAlloyResourceName() }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getAlloyResourceType()
	{
		return Messages.AlloyControllerDialog_controllerResourceTypeLabel;
	}
}
