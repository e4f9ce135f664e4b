package com.solroro.titanium.update.internal;

import com.solroro.titanium.nodejs.core.INodeJSService;
import com.solroro.titanium.nodejs.core.INodePackageManager;
import com.solroro.titanium.nodejs.core.NodeJSCorePlugin;

import com.solroro.titanium.update.Messages;
import com.solroro.titanium.update.TitaniumRelease;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

@SuppressWarnings("restriction")
public class TitaniumNodeRelease extends TitaniumRelease
{

	/**
	 * Not required until setRequired(true) is called.
	 */
	private boolean isRequired = false;

	public TitaniumNodeRelease()
	{
		// No version is known at construction, so a placeholder version and no download URL are
		// used.
		super("NodeJS", Messages.TitaniumRelease_No_Version, null); //$NON-NLS-1$
	}

	@Override
	public IStatus install(char[] password, IProgressMonitor monitor)
	{

		INodeJSService service = getNodeJSService();

		IStatus status = service.install(password, monitor);
		return status;
	}

	protected INodeJSService getNodeJSService()
	{
		return NodeJSCorePlugin.getDefault().getNodeJSService();
	}

	@Override
	public boolean isPasswordRequired()
	{
		return true;
	}

	protected INodePackageManager getNodePackageManager()
	{
		return NodeJSCorePlugin.getDefault().getNodePackageManager();
	}

	@Override
	public boolean isRequired()
	{
		return isRequired;
	}

	@Override
	public boolean isInstalled()
	{
		return isNodeJSInstalled();
	}

	public void setRequired(boolean isRequired)
	{
		this.isRequired = isRequired;
	}

	/**
	 * Checks in order: a currently valid executable, the saved path, then a search. The first
	 * non-null path decides the result.
	 */
	public boolean isNodeJSInstalled()
	{
		INodeJSService service = getNodeJSService();
		// First check for a currently valid executable
		IPath path = service.getValidExecutable();
		if (path != null)
		{
			return true;
		}
		// Check previously saved path
		path = service.getSavedPath();
		if (path != null)
		{
			// Any failing status with a code other than 3 still counts as installed.
			IStatus status = service.acceptBinary(path);
			// Check if the previously saved valid path gives a permission problem right now.
			return (status.isOK() || status.getCode() != 3);
		}

		// Try to find a node executable
		path = service.find();
		// Only reached when no path was saved, since a saved path returns above even when
		// rejected.
		if (path != null)
		{
			IStatus status = service.acceptBinary(path);
			// A permission error means it is not usable as installed.
			return (status.isOK() || status.getCode() != 3);
		}

		// No executable found anywhere means Node is not installed.
		return false;
	}

}
