package com.solroro.titanium.mobile.ui;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.core.logging.IdeLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Project picker listing only the workspace projects that match the requested deploy targets.
 */
public class TitaniumMobileProjectSelectionDialog extends ElementListSelectionDialog 
{
	/**
	 * Passing null for a flag skips that platform's filter. True or false requires the project to
	 * target, or not target, that platform.
	 */
	public TitaniumMobileProjectSelectionDialog(Shell parent, final Boolean isIOS, final Boolean isAndroid) 
	{
		super(parent, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		
		this.setTitle(com.aptana.ui.dialogs.Messages.ProjectSelectionDialog_Title);
		this.setMessage(com.aptana.ui.dialogs.Messages.ProjectSelectionDialog_Message);
		
		final List<Object> list = new ArrayList<Object>();
		try {
			ResourcesPlugin.getWorkspace().getRoot().accept(new IResourceProxyVisitor() {

				public boolean visit(IResourceProxy proxy) throws CoreException {
					
					// Descend from the workspace root into its projects
					if (proxy.getType() == IResource.ROOT)
					{
						return true;
					}

					// Unfortunately, Proxies can be stale once we request the resource, so double check the resource is accessible
					if (proxy.isAccessible())
					{
						IResource resource = proxy.requestResource();
						if (resource instanceof IProject)
						{
							TitaniumProject project = new TitaniumProject((IProject) resource);
							// only list the projects that belong to the given type
							boolean include = false;
							if (isIOS == null) // if isIOS is null list all projects for all platforms.
							{
								include = true;
							}
							else
							{
								// A project counts as iOS if it targets either iPad or iPhone.
								include = isIOS == (project.isIPadDeployTarget() || project.isIPhoneDeployTarget());
							}
							
							if (include &&
								(isAndroid == null || isAndroid == project.isAndroidDeployTarget()))
							{
								list.add(resource);
							}
						}
					}
					// Returning false stops the visitor from descending below project level.
					return false;
				}}, IResource.NONE); 
			
		} catch (CoreException e) {
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}		
		
		this.setElements(list.toArray());		
	}
}
