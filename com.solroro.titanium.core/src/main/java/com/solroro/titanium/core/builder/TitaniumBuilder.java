package com.solroro.titanium.core.builder;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;

/**
 * The Titanium project builder: Titanium apps are built by the SDK when they are run or packaged, so only a clean
 * does work here, through the SDK's commands (removing the build output).
 */
public class TitaniumBuilder extends IncrementalProjectBuilder
{
	public static final String ID = TitaniumCorePlugin.PLUGIN_ID + ".builder"; //$NON-NLS-1$

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException
	{
		return null;
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException
	{
		IProject project = getProject();
		IStatus status = TitaniumCorePlugin.getCommandHandler(new TitaniumProject(project).getSDKVersion()).clean(
				project, monitor);
		if (!status.isOK())
		{
			throw new CoreException(status);
		}
	}
}
