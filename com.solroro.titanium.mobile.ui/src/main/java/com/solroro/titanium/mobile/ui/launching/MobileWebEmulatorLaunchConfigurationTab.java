/*
 * Adds a preview server choice to the Android simulator main tab for mobile web emulator launches.
 * createPlatformControl appends the server selector to the platform group. initializeFrom fills
 * the selector from the configuration's mobileweb.previewServer name, and performApply writes the
 * selected server's name back, so the attribute survives a round trip through the dialog.
 */
package com.solroro.titanium.mobile.ui.launching;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.preferences.MobilePreferenceUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.preview.ui.properties.PreviewSettingComposite;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.WebServerCorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class MobileWebEmulatorLaunchConfigurationTab extends
		AndroidSimulatorMainLaunchConfigurationTab {

	/**
	 * Created only in createPlatformControl, so initializeFrom and performApply depend on that
	 * method having run first.
	 */
	private PreviewSettingComposite fPreviewSettingComposite;

	@Override
	protected Group createPlatformControl(Composite comp) {
		Group group = super.createPlatformControl(comp);

		Label label = new Label(group, SWT.NONE);
		label.setText(StringUtil
				.makeFormLabel(Messages.MobileWebPreviewLaunchConfigurationTab_preview_server_label));
		label.setLayoutData(GridDataFactory.swtDefaults().create());

		fPreviewSettingComposite = new PreviewSettingComposite(group);
		fPreviewSettingComposite.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false).create());
		// Any change in the selector marks the tab dirty and refreshes the launch dialog so that
		// it picks up the change.
		fPreviewSettingComposite
				.addListener(new PreviewSettingComposite.Listener() {
					public void previewSettingModified() {
						MobileWebEmulatorLaunchConfigurationTab.this
								.setDirty(true);
						MobileWebEmulatorLaunchConfigurationTab.this
								.updateLaunchConfigurationDialog();
					}
				});
		return group;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		super.initializeFrom(configuration);
		try {
			IServer server = null;
			String serverName = configuration.getAttribute(
					"mobileweb.previewServer", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// A missing or empty name, or a name that no server matches, falls back to the mobile
			// web preview server from preferences.
			if (!StringUtil.isEmpty(serverName)) {
				server = WebServerCorePlugin.getDefault().getServerManager()
						.findServerByName(serverName);
			}
			if (server == null) {
				server = MobilePreferenceUtil.getMobileWebPreviewServer();
			}
			fPreviewSettingComposite.setSelectedServer(server);
		} catch (CoreException e) {
			IdeLog.logError(MobilePlugin.getDefault(),
					"Error reading launch configurations", e); //$NON-NLS-1$
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		super.performApply(configuration);

		IServer server = fPreviewSettingComposite.getSelectedServer();
		// With nothing selected, the built-in web server's name is stored; if that server is also
		// null, null is written for the attribute.
		if (server == null) {
			server = WebServerCorePlugin.getDefault().getBuiltinWebServer();
		}
		configuration
				.setAttribute(
						"mobileweb.previewServer", //$NON-NLS-1$
						(server == null) ? null : server.getName());
	}

}
