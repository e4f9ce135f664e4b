package com.solroro.titanium.mobile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

import com.aptana.core.util.ResourceUtil;

/**
 * Project nature for Titanium mobile apps. Adding or removing the nature adds or removes the core Titanium builder on
 * the project.
 */
public class MobileProjectNature implements IProjectNature
{
	public static final String ID = "com.solroro.titanium.mobile.nature"; //$NON-NLS-1$
	private IProject project;

	public void configure() throws CoreException
	{
		ResourceUtil.addBuilder(getProject(), "com.solroro.titanium.core.builder"); //$NON-NLS-1$
	}

	public void deconfigure() throws CoreException
	{
		ResourceUtil.removeBuilder(getProject(), "com.solroro.titanium.core.builder"); //$NON-NLS-1$
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}
}
