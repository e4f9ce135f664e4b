package com.solroro.titanium.tizen.core.launch;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.aptana.core.util.IOUtil;

/**
 * The packaging run of the Titanium command line for Tizen: once it ends, the package it made
 * (build/tizen/*.wgt in the project) is copied to the distribution folder.
 */
public class TizenPackagingProcess
{
	private final Process process;
	private final IProject project;
	private final String distributionPath;

	public TizenPackagingProcess(Process process, IProject project, String distributionPath)
	{
		this.process = process;
		this.project = project;
		this.distributionPath = distributionPath;
	}

	/**
	 * Waits for the command line, then copies its package to the distribution folder.
	 */
	public void waitFor() throws InterruptedException, CoreException
	{
		int exitCode = process.waitFor();
		if (exitCode != 0)
		{
			throw error(MessageFormat.format(Messages.TizenPackagerLaunchConfigurationDelegate_PackagingError, exitCode),
					null);
		}
		File buildFolder = project.getLocation().append("build").append("tizen").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		File[] packages = buildFolder.listFiles((dir, name) -> name.endsWith(".wgt")); //$NON-NLS-1$
		if (packages == null || packages.length == 0)
		{
			throw error(MessageFormat.format(Messages.TizenPackagerLaunchConfigurationDelegate_NoPackageFile,
					buildFolder.getAbsolutePath()), null);
		}
		try
		{
			IOUtil.copyFile(packages[0], new File(distributionPath, packages[0].getName()));
		}
		catch (IOException e)
		{
			throw error(MessageFormat.format(Messages.TizenPackagerLaunchConfigurationDelegate_ErrorWritingDirectory,
					distributionPath), e);
		}
	}

	private static CoreException error(String message, Exception cause)
	{
		return new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.tizen.core", message, cause)); //$NON-NLS-1$
	}
}
