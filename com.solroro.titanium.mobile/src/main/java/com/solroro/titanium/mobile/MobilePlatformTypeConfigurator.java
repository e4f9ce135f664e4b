package com.solroro.titanium.mobile;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.platform.IPlatformTypeConfigurator;

/**
 * The "mobile" project type: the mobile nature, the Titanium mobile SDKs, and the SDK's content assist metadata
 * brought into an imported project.
 */
public class MobilePlatformTypeConfigurator implements IPlatformTypeConfigurator
{
	public String getProjectNatureId()
	{
		return MobileProjectNature.ID;
	}

	public List<SDKEntity> getAvailableSDKs()
	{
		return TitaniumMobileSDKLocator.getInstance().getAvailable();
	}

	public void postProjectImport(IProject project, TitaniumProject tiProject, IProgressMonitor monitor)
			throws CoreException
	{
		ContentAssistMetadataUtils.importContentAssistMetadata(project, monitor);
	}
}
