/*
 * Extends the Android simulator main tab for Mobile Web emulator launches. It adds a labeled
 * preview-server chooser to the inherited platform group and accepts only projects whose tiapp
 * model has mobileweb as a deploy target. initializeFrom resolves the mobileweb.previewServer
 * attribute by name through the web server manager, falling back to the Mobile Web preference
 * server. performApply saves the selected server's name, falling back to the built-in server. Both
 * methods use the chooser created in createPlatformControl, so that control must be built first.
 */
package com.solroro.titanium.mobileweb.ui.launching;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.mobile.ui.launching.AndroidSimulatorMainLaunchConfigurationTab;
import com.solroro.titanium.mobileweb.core.preferences.MobilePreferenceUtil;
import com.solroro.titanium.mobileweb.ui.MobileWebUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.preview.ui.properties.PreviewSettingComposite;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.WebServerCorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class MobileWebEmulatorLaunchConfigurationTab extends AndroidSimulatorMainLaunchConfigurationTab
{
	/**
	 * Set in createPlatformControl; initializeFrom and performApply dereference it, so they rely
	 * on the control having been built first.
	 */
	private PreviewSettingComposite fPreviewSettingComposite;
	
	@Override
	protected Group createPlatformControl(Composite parent)
	{
		Group group = super.createPlatformControl(parent);
		
		Label label = new Label(group, SWT.NONE);
		label.setText(StringUtil.makeFormLabel(Messages.MobileWebPreviewLaunchConfigurationTab_preview_server_label));
		label.setLayoutData(GridDataFactory.swtDefaults().create());

		fPreviewSettingComposite = new PreviewSettingComposite(group);
		fPreviewSettingComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Any change in the chooser marks the tab dirty and refreshes the dialog so the change can
		// be applied.
		fPreviewSettingComposite.addListener(new PreviewSettingComposite.Listener()
		{
			@Override
			public void previewSettingModified()
			{
				setDirty(true);
				updateLaunchConfigurationDialog();
			}
		});
		
		return group;
	}
	
	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);
		
		try
		{
			// get server preference. default to global preference if it's not set
			String serverName = configuration.getAttribute("mobileweb.previewServer", ""); //$NON-NLS-1$ //$NON-NLS-2$
			IServer server = null;
			// An empty name means the attribute was never set or was stored as null, so no lookup
			// is tried.
			if (!StringUtil.isEmpty(serverName))
			{
				server = WebServerCorePlugin.getDefault().getServerManager().findServerByName(serverName);
			}
			// Also covers a stored name that no longer matches a known server: the Mobile Web
			// preference server is shown instead.
			if (server == null)
			{
				server = MobilePreferenceUtil.getMobileWebPreviewServer();
			}
			fPreviewSettingComposite.setSelectedServer(server);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobileWebUIPlugin.getDefault(), "Error reading launch configurations", e); //$NON-NLS-1$
		}
	}
	
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);
		
		IServer server = fPreviewSettingComposite.getSelectedServer();
		// With nothing selected the built-in web server is saved; if that is null as well, a null
		// name is stored.
		if (server == null)
		{
			server = WebServerCorePlugin.getDefault().getBuiltinWebServer();
		}
		configuration.setAttribute("mobileweb.previewServer", server == null ? null : server.getName()); //$NON-NLS-1$
	}
	
	@Override
	protected boolean isProjectValid(IProject project)
	{
		// project must be valid for the parent tab and have mobileweb as deploy target
		if (super.isProjectValid(project))
		{
			TitaniumProject titaniumProject = new TitaniumProject(project);
			// Both checks must pass; a project the parent accepts but whose tiapp model lacks the
			// mobileweb deploy target is rejected.
			if (TiAppModelUtil.isDeployTarget(titaniumProject.getTiAppModel(), "mobileweb")) //$NON-NLS-1$
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.mobileweb.ui.emulator.launchConfigurationType"; //$NON-NLS-1$
	}
}
