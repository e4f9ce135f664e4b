/*
 * Copies a chosen icon file into the project's Resources folder and sets the model's icon to that
 * file name. If a member with that name already exists, the user is asked before its contents are
 * replaced; otherwise a new file is created. Returns the model's setValue result, or false for a
 * null project, a missing source file or any exception, which is logged.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.TiElementDefinition;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.ui.util.UIUtils;

import java.io.File;
import java.io.FileInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

public class TiAppIconHandler
{
	private static final String RESOURCES = "Resources"; //$NON-NLS-1$
	
	/**
	 * Example: fileLocation /tmp/icon.png yields Resources/icon.png in the project and an icon
	 * value of icon.png. Declining the overwrite still sets the icon name, which then refers to
	 * the file already there.
	 */
	public static boolean updateIcon(String fileLocation, IProject project, ITiAppModel tiAppModel)
	{
		if (project == null)
		{
			return false;
		}
		
		try
		{
			File f = new File(fileLocation);
			if (f.exists())
			{
	
				String iconName = f.getName();
	
				IPath iconPath = Path.fromOSString(RESOURCES + '/' + iconName);
				IResource iconResource = project.findMember(iconPath);
				if (iconResource != null)
				{
					// Opens a modal SWT question dialog on the active shell, so this must be
					// called on the UI thread.
					boolean choice = MessageDialog.openQuestion(UIUtils.getActiveShell(), Messages.TiAppBasicSection_iconOverrideDialogTitle, NLS.bind(
							Messages.TiAppBasicSection_iconOverrideDialogText, iconName));
	
					if (choice)
					{
						((IFile) iconResource).setContents(new FileInputStream(f), IResource.FORCE, null);
					}
				}
				else
				{
					IFile iconFile = project.getFile(iconPath);
					// Creates the file with force set to true.
					iconFile.create(new FileInputStream(f), true, null);
				}
	
				return tiAppModel.setValue(TiElementDefinition.ICON, iconName);
			}
		}
		catch (Exception e)
		{
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), e);
		}
		return false;
	}
}
