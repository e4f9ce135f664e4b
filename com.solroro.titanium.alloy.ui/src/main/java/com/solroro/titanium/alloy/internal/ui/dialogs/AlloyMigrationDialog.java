package com.solroro.titanium.alloy.internal.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Generates a migration with "alloy generate migration NAME", written as app/migrations/TIMESTAMP_NAME.js.
 */
public class AlloyMigrationDialog extends BaseAlloyGenerationDialog
{
	/**
	 * @param appFolder
	 *            the app folder of the Alloy project, which holds migrations
	 */
	public AlloyMigrationDialog(IPath appFolder)
	{
		super(new IPath[] { appFolder.append("migrations") }, Messages.AlloyMigrationDialog_migrationDialogTitle, //$NON-NLS-1$
				Messages.AlloyMigrationDialog_migrationDialogDescription);
	}

	/**
	 * The migrations of this name in the folder: the file names start with their time stamp, so those that exist are
	 * the ones to open.
	 */
	@Override
	protected IPath[] getPathsToOpen()
	{
		List<IPath> paths = new ArrayList<IPath>();
		IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(getContainersPaths()[0]);
		try
		{
			for (IResource member : folder.exists() ? folder.members() : new IResource[0])
			{
				if (member.getName().endsWith('_' + getAlloyResourceName() + JS_EXTENSION))
				{
					paths.add(member.getFullPath());
				}
			}
		}
		catch (CoreException e)
		{
			return NO_PATHS;
		}
		return paths.toArray(NO_PATHS);
	}

	@Override
	protected String[] getCommandArguments()
	{
		return new String[] { "generate", "migration", getAlloyResourceName() }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getAlloyResourceType()
	{
		return Messages.AlloyMigrationDialog_migrationResourceTypeLabel;
	}
}
