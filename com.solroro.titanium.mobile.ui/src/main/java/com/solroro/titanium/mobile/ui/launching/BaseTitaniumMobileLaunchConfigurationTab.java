/*
 * Abstract base for mobile launch tabs that may own a packaging component and react to its status
 * and selection events. statusChanged turns a non-OK status into the tab's error message. isValid
 * uses that message as a switch: with no error or no component, it defers to the superclass.
 * Otherwise it asks each contributor to validate the current attributes and reports invalid in
 * every case. On project change, subclasses' updateConfiguration runs before the component is
 * refreshed and revalidated.
 */
package com.solroro.titanium.mobile.ui.launching;

import com.solroro.titanium.mobile.ui.IPlatformConfigurationComponent;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.ui.launching.BaseTitaniumLaunchConfigurationTab;
import com.solroro.titanium.ui.mobile.IMobileLaunchConfigurationContributor;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.IStatusCollectorListener;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;

public abstract class BaseTitaniumMobileLaunchConfigurationTab extends BaseTitaniumLaunchConfigurationTab implements
		IStatusCollectorListener, IPlatformConfigurationComponent.ISelectionListener
{

	/**
	 * May be null, and every use here checks for that.
	 */
	protected IPlatformConfigurationComponent packagingComponent;

	@Override
	public String getName()
	{
		// The tab name comes from the iOS launching message bundle.
		return com.solroro.titanium.mobile.iphone.launching.Messages.BaseIOSLaunchConfigurationTab_IOS_Launch_Configuration_Tab_Name;
	}

	/**
	 * Clean builds are not allowed from this tab.
	 */
	protected boolean allowCleanBuild()
	{
		return false;
	}

	@Override
	public boolean isValid(ILaunchConfiguration config)
	{
		// Contributors are consulted only while the packaging component's error message is set.
		// Otherwise the superclass alone decides.
		if (getErrorMessage() == null || packagingComponent == null)
		{
			return super.isValid(config);
		}

		try
		{
			if (!ArrayUtil.isEmpty(contributors))
			{
				Map<String, Object> map = config.getAttributes();
				for (IMobileLaunchConfigurationContributor contributor : contributors)
				{
					IStatus status = contributor.validate(getSelectedProject(), map);
					// The first contributor returning an ERROR status replaces the error message,
					// and later contributors are not asked.
					if (status != null && status.matches(IStatus.ERROR))
					{
						setErrorMessage(status.getMessage());
						return false;
					}
				}
			}
		}
		catch (CoreException e)
		{
			// A failure reading the attributes is logged.
			IdeLog.logError(MobileUIPlugin.getDefault(), e);
		}
		// The packaging component's error message stands.
		return false;
	}

	@Override
	protected void selectedProjectChanged()
	{
		super.selectedProjectChanged();
		// The subclass update runs first, then the component is refreshed and revalidated.
		updateConfiguration();
		if (packagingComponent != null)
		{
			packagingComponent.refreshContents();
			packagingComponent.validate();
		}
	}

	public void statusChanged(IStatus oldStatus, IStatus newStatus)
	{
		// A null or OK status clears the error. Any other status shows its message. Either way,
		// the tab is marked dirty.
		setErrorMessage((newStatus == null || newStatus.isOK()) ? null : newStatus.getMessage());
		setDirty(true);
		updateLaunchConfigurationDialog();
	}

	public void selectionChanged(Object newSelection)
	{
		// The selected value itself is ignored. Any change only marks the tab dirty and refreshes
		// the dialog.
		setDirty(true);
		updateLaunchConfigurationDialog();
	}

	/**
	 * Hook called from selectedProjectChanged before the packaging component is refreshed.
	 */
	protected abstract void updateConfiguration();
}
