/*
 * Launch configuration tab for mobile web preview launches, holding the project, a browser choice
 * and a preview server choice. createControl builds the project group and a platform group with
 * browser and server rows, aligns their widths and attaches change listeners. initializeFrom
 * copies the browser_use_global, browser_use_external, browser_executable and
 * mobileweb.previewServer attributes into the selectors while the listeners are detached.
 * performApply writes them back in the same shape, falling back to mobile web preferences and the
 * built-in web server where values are missing.
 */
package com.solroro.titanium.mobile.ui.launching;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.preferences.MobilePreferenceUtil;
import com.solroro.titanium.ui.launching.BaseTitaniumLaunchConfigurationTab;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.IBrowserUtil;
import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.js.debug.core.JSLaunchConfigurationHelper;
import com.aptana.preview.ProjectPreviewUtil;
import com.aptana.preview.ui.properties.PreviewSettingComposite;
import com.aptana.ui.BrowserManager;
import com.aptana.ui.util.SWTUtils;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.WebServerCorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class MobileWebPreviewLaunchConfigurationTab extends BaseTitaniumLaunchConfigurationTab
{

	private Label fBrowserSettingLabel;
	private Label fPreviewSettingLabel;
	private BrowserSettingComposite fBrowserSettingComposite;
	private PreviewSettingComposite fPreviewSettingComposite;

	/**
	 * Each listener is created once and kept, so hookListeners can remove and re-add the same
	 * instance.
	 */
	private BrowserSettingComposite.Listener browserSettingListener;
	private PreviewSettingComposite.Listener previewSettingListener;

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.debug.ui.AbstractLaunchConfigurationTab#createControl(org
	 * .eclipse .swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		// Because the listeners are created lazily, a repeated createControl call reuses the
		// existing ones rather than replacing instances that may still be registered.
		if (browserSettingListener == null)
		{
			browserSettingListener = new BrowserSettingComposite.Listener()
			{
				public void browserSettingModified()
				{
					MobileWebPreviewLaunchConfigurationTab.this.setDirty(true);
					MobileWebPreviewLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
				}
			};
		}
		if (previewSettingListener == null)
		{
			previewSettingListener = new PreviewSettingComposite.Listener()
			{
				public void previewSettingModified()
				{
					MobileWebPreviewLaunchConfigurationTab.this.setDirty(true);
					MobileWebPreviewLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
				}
			};
		}

		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(GridLayoutFactory.swtDefaults().create());
		main.setFont(parent.getFont());

		Group generalGroup = new Group(main, 8388612);
		generalGroup.setText(Messages.MobileWebPreviewLaunchConfigurationTab_general_group_title);
		generalGroup.setFont(main.getFont());
		generalGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		generalGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).create());
		createProjectControl(generalGroup);

		// The platform group's layout is replaced so the browser and preview rows stack with 10
		// pixels of horizontal and 5 pixels of vertical spacing.
		Group platformGroup = super.createPlatformControl(main);
		platformGroup.setLayout(GridLayoutFactory.swtDefaults().spacing(10, 5).create());
		createBrowserSettingGroup(platformGroup);
		createPreviewServerGroup(platformGroup);
		// Must come after both rows are built, because it reads the labels, the manage link and
		// the preview buttons that those rows create.
		adjustWidths();

		setControl(main);

		// Listeners are attached last, once every control they touch exists.
		hookListeners(true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	public String getName()
	{
		return Messages.MobileWebPreviewLaunchConfigurationTab_main_name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.ui.launching.
	 * BaseTitaniumLaunchConfigurationTab#allowCleanBuild()
	 */
	protected boolean allowCleanBuild()
	{
		// Clean builds are not offered for this kind of launch.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#initializeFrom
	 * (org.eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);
		// Listeners are detached while the selectors are filled, so loading a configuration does
		// not mark the tab dirty; the finally block reattaches them even when reading fails.
		hookListeners(false);
		try
		{
			boolean global;
			// A configuration without browser_use_global takes the global flag from the mobile web
			// preferences.
			if (configuration.hasAttribute("browser_use_global")) //$NON-NLS-1$
			{
				global = configuration.getAttribute("browser_use_global", true); //$NON-NLS-1$
			}
			else
			{
				global = MobilePreferenceUtil.getMobileWebBrowserUseGlobal();
			}
			fBrowserSettingComposite.setGlobalBrowserSelected(global);
			if (!global)
			{
				if (configuration.hasAttribute("browser_use_external")) //$NON-NLS-1$
				{
					boolean isExternal = configuration.getAttribute("browser_use_external", true); //$NON-NLS-1$
					if (isExternal)
					{
						String location = configuration.getAttribute("browser_executable", ""); //$NON-NLS-1$ //$NON-NLS-2$
						for (IBrowserUtil.BrowserInfo browser : getWebBrowsers())
						{
							String curLocation = browser.getLocation();
							// A browser matches on its location, and an empty stored location also
							// matches a browser whose location is null. For example, a
							// browser_executable of /opt/browser/run selects the first listed
							// browser with that location; if none matches, the selection is left
							// as it was.
							if (StringUtil.isEmpty(location) && curLocation == null
									|| location.equals(browser.getLocation()))
							{
								fBrowserSettingComposite.setSelectedBrowser(browser.getName());
								break;
							}
						}
					}
					else
					{
						// An empty browser name stands for a non-external browser, matching how
						// performApply derives browser_use_external from an empty name.
						fBrowserSettingComposite.setSelectedBrowser(""); //$NON-NLS-1$
					}
				}
				else
				{
					// Handle older launch configurations
					fBrowserSettingComposite.setSelectedBrowser(MobilePreferenceUtil.getMobileWebBrowserName());
				}
			}

			IServer server = null;
			String serverName = configuration.getAttribute("mobileweb.previewServer", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// A missing name, or one that no registered server has, falls back to the preview
			// server from the mobile web preferences.
			if (!StringUtil.isEmpty(serverName))
			{
				server = WebServerCorePlugin.getDefault().getServerManager().findServerByName(serverName);
			}
			if (server == null)
			{
				server = MobilePreferenceUtil.getMobileWebPreviewServer();
			}
			fPreviewSettingComposite.setSelectedServer(server);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), "Error reading launch configurations", e); //$NON-NLS-1$
		}
		finally
		{
			hookListeners(true);
		}
	}

	/**
	 * initializeFrom and performApply both match names and locations against this list; because it
	 * is protected, a subclass can override it.
	 */
	protected List<IBrowserUtil.BrowserInfo> getWebBrowsers()
	{
		return BrowserManager.getInstance().getWebBrowsers();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.debug.ui.AbstractLaunchConfigurationTab#performApply(org.eclipse
	 * .debug.core.ILaunchConfigurationWorkingCopy)
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);

		boolean useGlobal = fBrowserSettingComposite.isGlobalBrowserSelected();
		configuration.setAttribute("browser_use_global", useGlobal); //$NON-NLS-1$
		if (!useGlobal)
		{
			String name = fBrowserSettingComposite.getSelectedBrowser();
			// An empty browser name is stored as browser_use_external false. For a non-empty name,
			// browser_executable gets the location of the first browser with that name, and
			// nothing is written when no listed browser has it.
			boolean external = !StringUtil.isEmpty(name);
			configuration.setAttribute("browser_use_external", external); //$NON-NLS-1$
			if (external)
			{
				for (IBrowserUtil.BrowserInfo info : getWebBrowsers())
				{
					if (name.equals(info.getName()))
					{
						configuration.setAttribute("browser_executable", info.getLocation()); //$NON-NLS-1$
						break;
					}
				}
			}
		}
		else
		{
			// With the global browser selected, browser defaults are written only on Windows; on
			// other platforms only the flag is stored.
			if (PlatformUtil.isWindows())
			{
				// On Windows, set the default browser settings
				JSLaunchConfigurationHelper.setBrowserDefaults(configuration, null);
			}
		}

		IServer server = fPreviewSettingComposite.getSelectedServer();
		// This uses the same fallback as the emulator tab: with no selection, the built-in web
		// server's name is stored, or null if that server is also absent.
		if (server == null)
		{
			server = WebServerCorePlugin.getDefault().getBuiltinWebServer();
		}
		configuration
				.setAttribute("mobileweb.previewServer", (server == null) ? null : server //$NON-NLS-1$
						.getName());
	}

	@Override
	protected void selectedProjectChanged()
	{
		// Switching project moves the server selector to that project's preview server
		// configuration, replacing any server chosen on this tab.
		fPreviewSettingComposite.setSelectedServer(ProjectPreviewUtil.getServerConfiguration(getSelectedProject()));
	}

	private void createBrowserSettingGroup(Composite comp)
	{
		Composite composite = new Composite(comp, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		fBrowserSettingLabel = new Label(composite, SWT.NONE);
		fBrowserSettingLabel.setText(StringUtil
				.makeFormLabel(Messages.MobileWebPreviewLaunchConfigurationTab_web_browser_label));
		fBrowserSettingLabel.setLayoutData(GridDataFactory.swtDefaults().create());

		fBrowserSettingComposite = new BrowserSettingComposite(composite);
		fBrowserSettingComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
	}

	private void createPreviewServerGroup(Composite comp)
	{
		Composite composite = new Composite(comp, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		fPreviewSettingLabel = new Label(composite, SWT.NONE);
		fPreviewSettingLabel.setText(StringUtil
				.makeFormLabel(Messages.MobileWebPreviewLaunchConfigurationTab_preview_server_label));
		fPreviewSettingLabel.setLayoutData(GridDataFactory.swtDefaults().create());

		fPreviewSettingComposite = new PreviewSettingComposite(composite);
		fPreviewSettingComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
	}

	private void adjustWidths()
	{
		// Labels and action controls go to SWTUtils.resizeControlWidthInGrid as two separate
		// lists, so each set is sized as its own group.
		List<Control> labels = new ArrayList<Control>();
		labels.add(fBrowserSettingLabel);
		labels.add(fPreviewSettingLabel);

		List<Control> actionControls = new ArrayList<Control>();
		actionControls.add(fBrowserSettingComposite.getManageLink());
		actionControls.add(fPreviewSettingComposite.getEditButton());
		actionControls.add(fPreviewSettingComposite.getNewButton());

		SWTUtils.resizeControlWidthInGrid(labels);
		SWTUtils.resizeControlWidthInGrid(actionControls);
	}

	private void hookListeners(boolean hook)
	{
		// Called with true at the end of createControl and in the finally block of initializeFrom,
		// and with false at the start of initializeFrom.
		if (hook)
		{
			fBrowserSettingComposite.addListener(browserSettingListener);
			fPreviewSettingComposite.addListener(previewSettingListener);
		}
		else
		{
			fBrowserSettingComposite.removeListener(browserSettingListener);
			fPreviewSettingComposite.removeListener(previewSettingListener);
		}
	}

}
