/*
 * Accepts a BlackBerry keys folder only when it holds all three kinds of client .csi key file, and
 * otherwise sets an error status that says whether key files are missing or the folder itself is
 * bad. This constructor passes no status collector, so setStatus records nothing until one is
 * given through setStatusCollection.
 */
package com.solroro.titanium.ui.preferences;

import com.solroro.titanium.mobile.ui.preferences.MobileSDKFieldEditor;

import java.io.File;
import java.io.FilenameFilter;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;

class BlackBerryKeysFieldEditor extends MobileSDKFieldEditor
{
	public BlackBerryKeysFieldEditor(String name, String labelText, Composite parent)
	{
		super(Messages.BlackBerryKeysFieldEditor_blackBerrySecurityKeysDescription, name, labelText, parent);
	}

	@Override
	protected boolean isValid(IPath keysPath)
	{
		File file = keysPath.toFile();
		if (file.isDirectory() && file.exists())
		{
			// The match is case-insensitive: an entry such as CLIENT-RBB-1.CSI passes because its
			// lowercased name starts with client-r and ends with .csi.
			File[] licenseFiles = file.listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					String lowerCaseName = name.toLowerCase();
					if (lowerCaseName.startsWith("client-r") && lowerCaseName.endsWith(".csi")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						return true;
					}
					return false;
				}
			});
			boolean hasRBB = false;
			boolean hasRCR = false;
			boolean hasRRT = false;
			// There is one flag per prefix, and directories are skipped. With only
			// client-rbb-1.csi and client-rcr-1.csi present, hasRRT stays false, so result is
			// false and the missing-keys error is set.
			for (File f : licenseFiles)
			{
				if (f.isDirectory())
				{
					continue;
				}
				String name = f.getName().toLowerCase();
				if (!hasRBB && name.startsWith("client-rbb-")) //$NON-NLS-1$
				{
					hasRBB = true;
				}
				if (!hasRCR && name.startsWith("client-rcr-")) //$NON-NLS-1$
				{
					hasRCR = true;
				}
				if (!hasRRT && name.startsWith("client-rrt-")) //$NON-NLS-1$
				{
					hasRRT = true;
				}
			}
			boolean result = hasRBB && hasRCR && hasRRT;
			if (result)
			{
				setStatus(Status.OK_STATUS);
			}
			else
			{
				setStatus(new Status(IStatus.ERROR, "com.solroro.titanium.ui.ide", //$NON-NLS-1$
						Messages.BlackBerryKeysFieldEditor_missingBlackBerryKeys));
			}
			return result;
		}

		// Reached when the path is not an existing directory.
		setStatus(new Status(IStatus.ERROR, "com.solroro.titanium.ui.ide", //$NON-NLS-1$
				Messages.BlackBerryKeysFieldEditor_invalidBlackBerryKeysDirectory));
		return false;
	}
}
