package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.TitaniumProject;
import com.aptana.core.util.VersionUtil;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Command handler for ad hoc packaging that stops with an error dialog when the selected project's
 * SDK version is below 2.0.0. In every other case, including no selection or an inaccessible
 * project, it passes the event to the inherited execute and reports the ADHOC profile type.
 */
public class AdhocHandler extends PackageHandler
{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IEvaluationContext context = (IEvaluationContext) event.getApplicationContext();
		IResource resource = UIUtils.getSelectedResource(context);
		if (resource != null)
		{
			IProject project = resource.getProject();
			// With no selected resource or an inaccessible project the version check is skipped.
			if (project != null && project.isAccessible())
			{
				TitaniumProject titaniumProject = new TitaniumProject(project);
				String version = titaniumProject.getSDKVersion();
				// For example "1.8.2" compares below "2.0.0" and is refused, while "2.0.0"
				// compares equal and continues.
				if (VersionUtil.compareVersions(version, "2.0.0") < 0) //$NON-NLS-1$
				{
					// The dialog is queued on the UI thread, and the handler returns without
					// waiting for it.
					UIUtils.getDisplay().asyncExec(new Runnable()
					{

						public void run()
						{
							MessageDialog.openError(UIUtils.getActiveShell(),
								Messages.AdhocHandler_sdk_compatibility_title,
								Messages.SimpleiPhonePackagingComponent_adhoc_sdk_incompatibility);
						}
					});
					return null;
				}
			}
		}
		
		return super.execute(event);
	}
	
	@Override
	protected ProvisioningProfile.ProvisioningProfileType getType() {
		return ProvisioningProfile.ProvisioningProfileType.ADHOC;
	}

}
