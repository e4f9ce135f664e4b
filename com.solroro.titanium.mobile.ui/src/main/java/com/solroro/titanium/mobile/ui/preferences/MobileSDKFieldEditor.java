package com.solroro.titanium.mobile.ui.preferences;

import com.aptana.core.util.StatusCollector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

/**
 * A directory field that accepts an empty value and leaves checking the directory's contents to
 * isValid.
 */
public abstract class MobileSDKFieldEditor extends SDKFieldEditor
{
	/*
	 * Description for messages when this thing is "invalid"
	 */
	protected String description;

	public MobileSDKFieldEditor(String description, String name, String labelText, Composite parent)
	{
		// Without a collector, setStatus records nothing, so statuses from this editor are
		// dropped.
		this(description, name, labelText, parent, null);
	}

	public MobileSDKFieldEditor(String description, String name, String labelText, Composite parent,
			StatusCollector statusCollector)
	{
		super(name, labelText, parent, statusCollector);
		this.description = description;
	}

	/**
	 * Subclasses decide whether the given existing directory holds what this field expects, setting the status
	 * accordingly.
	 */
	protected abstract boolean isValid(IPath keysPath);

	@Override
	protected boolean doCheckState()
	{
		String txt = getTextControl().getText().trim();

		// Allow an empty path, indicating that none of the mobile SDKs should be used.
		if (txt.length() == 0)
		{
			setStatus(Status.OK_STATUS);
			return true;
		}

		// We require the path to at minimum be a valid path to a folder.
		if (!super.doCheckState())
		{
			// The description is bound into the message, for example the keys description for the
			// BlackBerry editor.
			setStatus(IStatus.ERROR, NLS.bind(Messages.MobileSDKFieldEditor_directoryDoesNotExist, description));
			return false;
		}

		// Let subclasses decide if the directory is "valid" based on the correct directory structure.
		if (isValid(Path.fromOSString(txt)))
		{
			setStatus(Status.OK_STATUS);
			return true;
		}

		// When isValid fails, the status it set stays in place. This method sets none of its own.
		return false;
	}
}
