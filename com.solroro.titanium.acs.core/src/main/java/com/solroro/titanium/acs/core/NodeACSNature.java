package com.solroro.titanium.acs.core;

import com.aptana.core.util.ResourceUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Project nature. configure adds the unified builder. deconfigure goes through
 * removeBuilderIfOrphaned and does not remove that builder directly.
 */
public class NodeACSNature implements IProjectNature {

	/**
	 * ID of this project nature
	 */
	public static final String ID = "com.solroro.titanium.acs.core.nodejsnature"; //$NON-NLS-1$

	private IProject project;

	@Override
	public void configure() throws CoreException {
		// add builders to this project
		ResourceUtil.addBuilder(getProject(), "com.aptana.ide.core.unifiedBuilder"); //$NON-NLS-1$
	}

	@Override
	public void deconfigure() throws CoreException {
		// remove builders from this project
		ResourceUtil.removeBuilderIfOrphaned(getProject(), "com.aptana.ide.core.unifiedBuilder"); //$NON-NLS-1$
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}

}
