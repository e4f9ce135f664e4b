/*
 * Checks a path field that must name an existing regular file ending in ".bar", and lets the
 * change button pick one through a file dialog filtered to that extension; an empty field is
 * accepted.
 */
package com.solroro.titanium.mobile.ui.preferences;

import com.aptana.core.util.StringUtil;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * This field editor lets the user pick a BlackBerry debug token (.bar) file.
 */
class BlackBerryDebugTokenFieldEditor extends MobileSDKFieldEditor
{
	private static final String DEBUG_TOKEN_FILE_EXTENSION = ".bar"; //$NON-NLS-1$

	public BlackBerryDebugTokenFieldEditor(String name, String labelText, Composite parent)
	{
		super(Messages.BlackBerryKeysFieldEditor_blackBerrySecurityKeysDescription, name, labelText, parent);
	}

	@Override
	protected boolean isValid(IPath path)
	{
		File file = path.toFile();
		// The suffix test is case-sensitive, so "token.BAR" fails; directories are rejected by
		// isFile.
		if (file.isFile() && file.getName().endsWith(DEBUG_TOKEN_FILE_EXTENSION))
		{
			setStatus(Status.OK_STATUS);
			return true;
		}

		setStatus(new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
				Messages.BlackBerryKeysFieldEditor_invalidBlackBerryDebugTokenPath));
		return false;
	}

	protected String changePressed()
	{
		// The current text seeds the dialog; a null result from a cancelled dialog leaves the
		// field unchanged.
		File f = getFile(getTextControl().getText());
		if (f == null)
		{
			return null;
		}
		return f.getAbsolutePath();
	}

	@Override
	protected boolean doCheckState()
	{
		String fileName = getTextControl().getText().trim();
		if (fileName.length() == 0)
		{
			setStatus(Status.OK_STATUS);
			return true;
		}

		// A missing file is reported with the message bound to the editor description, so isValid
		// is reached only for existing files.
		if (!(new File(fileName).isFile()))
		{
			setStatus(IStatus.ERROR, NLS.bind(Messages.MobileSDKFieldEditor_directoryDoesNotExist, description));
			return false;
		}
		if (isValid(Path.fromOSString(fileName)))
		{
			setStatus(Status.OK_STATUS);
			return true;
		}

		// isValid sets the status based on the actual problem
		return false;
	}

	protected File getFile(String startingDirectory)
	{
		File dir = new File(startingDirectory);
		// A nonexistent starting path is dropped so the dialog opens with no preset file name.
		if (!dir.exists())
		{
			dir = null;
		}

		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.SHEET);
		dialog.setFilterExtensions(new String[] { "*" + DEBUG_TOKEN_FILE_EXTENSION }); //$NON-NLS-1$
		if (dir != null)
		{
			dialog.setFileName(dir.getPath());
		}
		// open returns null on cancel; that and an empty result both become null here.
		String file = dialog.open();
		if (!StringUtil.isEmpty(file))
		{
			return new File(file);
		}
		return null;
	}
}
