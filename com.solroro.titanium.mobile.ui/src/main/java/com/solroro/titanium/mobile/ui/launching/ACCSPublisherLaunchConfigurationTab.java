/*
 * Builds a launch-configuration tab with one checkbox and keeps it in step with the boolean
 * "publish_acs" attribute. setDefaults writes false, initializeFrom copies the stored value into
 * the checkbox, and performApply writes the checkbox state back. createControl must run before
 * initializeFrom or performApply, because both use the button it creates.
 */
package com.solroro.titanium.mobile.ui.launching;

import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ACCSPublisherLaunchConfigurationTab extends AbstractLaunchConfigurationTab
{
	/**
	 * Null until createControl runs.
	 */
	private Button publishACCS;

	@Override
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.swtDefaults().margins(7, 7).create());
		composite.setFont(parent.getFont());

		Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).create());

		publishACCS = new Button(group, SWT.CHECK);
		publishACCS.setText(Messages.PublishWizardDialog_Publish_ACS);

		setControl(composite);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		configuration.setAttribute("publish_acs", false); //$NON-NLS-1$
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		try
		{
			boolean isPublishACS = configuration.getAttribute("publish_acs", false); //$NON-NLS-1$
			publishACCS.setSelection(isPublishACS);
		}
		catch (CoreException e)
		{
			// When the attribute cannot be read, the checkbox keeps its current state and the
			// error is only logged.
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		configuration.setAttribute("publish_acs", publishACCS.getSelection()); //$NON-NLS-1$
	}

	@Override
	public String getName()
	{
		// The tab title is a fixed literal, not a message from the bundle.
		return "Node.ACS"; //$NON-NLS-1$
	}

}
