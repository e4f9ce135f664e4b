/*
 * Eclipse project nature for module projects: configure adds the core Titanium builder to the
 * project's build spec, and deconfigure removes it again.
 */
package com.solroro.titanium.mobile;

import com.aptana.core.util.ResourceUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class ModuleProjectNature implements IProjectNature
{
	public static final String ID = "com.solroro.titanium.mobile.module.nature"; //$NON-NLS-1$
	/**
	 * The platform sets this through setProject before it calls configure or deconfigure, and both
	 * of those depend on it.
	 */
	private IProject project;

	public void configure() throws CoreException
	{
		ResourceUtil.addBuilder(getProject(), "com.solroro.titanium.core.builder");
	}

	public void deconfigure() throws CoreException
	{
		ResourceUtil.removeBuilder(getProject(), "com.solroro.titanium.core.builder");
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
