/*
 * Serves as the main tab of the Mobile Web preview launch dialog. It shows the project group, the
 * inherited platform group, a browser chooser and a preview-server chooser, and maps them to
 * launch attributes. initializeFrom copies browser_use_global, browser_use_external,
 * browser_executable and mobileweb.previewServer into the widgets, falling back to Mobile Web
 * preferences where attributes are absent. performApply writes the widgets back under the same
 * keys, translating between browser names on screen and executable paths in the configuration
 * through the installed-browser list. createControl must run before the other methods because they
 * use the composite fields it sets, and listeners are detached while values load so loading does
 * not mark the tab dirty.
 */
package com.solroro.titanium.mobileweb.ui.launching;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.mobile.ui.launching.BrowserSettingComposite;
import com.solroro.titanium.mobileweb.core.preferences.MobilePreferenceUtil;
import com.solroro.titanium.mobileweb.ui.MobileWebUIPlugin;
import com.solroro.titanium.ui.launching.BaseTitaniumLaunchConfigurationTab;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.IBrowserUtil.BrowserInfo;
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

import org.eclipse.core.resources.IProject;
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

@SuppressWarnings("restriction")
public class MobileWebPreviewLaunchConfigurationTab extends BaseTitaniumLaunchConfigurationTab
{

	private Label fBrowserSettingLabel;
	private Label fPreviewSettingLabel;
	private BrowserSettingComposite fBrowserSettingComposite;
	private PreviewSettingComposite fPreviewSettingComposite;
	/**
	 * Both listeners are kept in fields so that hookListeners can remove and re-add the same
	 * instances.
	 */
	private BrowserSettingComposite.Listener browserSettingListener;

	private PreviewSettingComposite.Listener previewSettingListener;

	public MobileWebPreviewLaunchConfigurationTab()
	{
		super();
	}

	/*
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		// Created lazily and only once, so repeated createControl calls reuse the instance that
		// hookListeners adds and removes.
		if (browserSettingListener == null)
		{
			browserSettingListener = new BrowserSettingComposite.Listener()
			{
				public void browserSettingModified()
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			};
		}

		if (previewSettingListener == null)
		{
			previewSettingListener = new PreviewSettingComposite.Listener()
			{

				@Override
				public void previewSettingModified()
				{
					setDirty(true);
					updateLaunchConfigurationDialog();

				}
			};
		}

		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(GridLayoutFactory.swtDefaults().create());
		main.setFont(parent.getFont());

		// First, create project control
		Group generalGroup = new Group(main, 8388612);
		generalGroup.setText(Messages.MobileWebPreviewLaunchConfigurationTab_general_group_title);
		generalGroup.setFont(main.getFont());
		generalGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		generalGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).create());

		createProjectControl(generalGroup);

		// Next, create platform control
		Group platformGroup = super.createPlatformControl(main);

		// Adjust spacing
		platformGroup.setLayout(GridLayoutFactory.swtDefaults().spacing(10, 5).create());

		// Create browser and preview server groups
		createBrowserSettingGroup(platformGroup);
		// Both groups must exist before adjustWidths, which reads their labels and buttons.
		createPreviewServerGroup(platformGroup);

		// resize relevant widths
		adjustWidths();

		setControl(main);
		// Listeners are attached only after both composites exist, since hookListeners
		// dereferences them.
		hookListeners(true);
	}

	public String getName()
	{
		return Messages.MobileWebPreviewLaunchConfigurationTab_main_name;
	}

	protected boolean allowCleanBuild()
	{
		return false;
	}

	/*
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);

		// Avoid modify callbacks that set the dirty flag
		hookListeners(false);

		try
		{
			// get browser preferences
			boolean useGlobal = true;

			// The attribute wins when present; otherwise the Mobile Web preference decides, and
			// the default true passed below never applies because presence was just checked.
			if (configuration.hasAttribute("browser_use_global")) //$NON-NLS-1$
			{
				useGlobal = configuration.getAttribute("browser_use_global", true); //$NON-NLS-1$
			}
			else
			{
				useGlobal = MobilePreferenceUtil.getMobileWebBrowserUseGlobal();
			}
			fBrowserSettingComposite.setGlobalBrowserSelected(useGlobal);

			// When the global browser is chosen, the browser selection is left as it is.
			if (!useGlobal)
			{
				if (configuration.hasAttribute("browser_use_external")) //$NON-NLS-1$
				{
					boolean useExternal = configuration.getAttribute("browser_use_external", //$NON-NLS-1$
							true);

					if (useExternal)
					{
						String executable = configuration.getAttribute("browser_executable", //$NON-NLS-1$
								""); //$NON-NLS-1$

						// Find the selected browser from the configured executable path
						for (BrowserInfo info : getWebBrowsers())
						{
							String location = info.getLocation();

							// A browser matches when its path equals the stored executable, or
							// when the stored executable is empty and the browser has no path; for
							// example, executable "" picks the first browser whose location is
							// null. With no match the selection stays unchanged.
							if ((StringUtil.isEmpty(executable) && location == null) || executable.equals(info.getLocation()))
							{
								fBrowserSettingComposite.setSelectedBrowser(info.getName());
								break;
							}
						}
					}
					else
					{
						// An empty name is what performApply reads back as browser_use_external =
						// false, so the setting survives a round trip.
						fBrowserSettingComposite.setSelectedBrowser(""); //$NON-NLS-1$
					}
				}
				else
				{
					// We'll default back to the preference store if browser isn't set in launch configuration.
					fBrowserSettingComposite.setSelectedBrowser(MobilePreferenceUtil.getMobileWebBrowserName());
				}
			}

			// get server preference. default to global preference if it's not set
			String serverName = configuration.getAttribute("mobileweb.previewServer", ""); //$NON-NLS-1$ //$NON-NLS-2$
			IServer server = null;
			if (!StringUtil.isEmpty(serverName))
			{
				server = WebServerCorePlugin.getDefault().getServerManager().findServerByName(serverName);
			}
			// Also used when the stored name matches no known server.
			if (server == null)
			{
				server = MobilePreferenceUtil.getMobileWebPreviewServer();
			}
			fPreviewSettingComposite.setSelectedServer(server);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobileWebUIPlugin.getDefault(), "Error reading launch configurations", e);
		}
		finally
		{
			// Reattached in finally so the tab keeps reacting to user edits even after a
			// CoreException.
			hookListeners(true);
		}
	}

	/**
	 * Single source of installed browsers for both initializeFrom and performApply; because it is
	 * protected, a subclass can supply another list.
	 */
	protected List<BrowserInfo> getWebBrowsers()
	{
		return BrowserManager.getInstance().getWebBrowsers();
	}

	/*
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);

		// Save browser config
		boolean useGlobal = fBrowserSettingComposite.isGlobalBrowserSelected();
		// Written every time so initializeFrom finds the attribute and does not fall back to the
		// preference.
		configuration.setAttribute("browser_use_global", useGlobal); //$NON-NLS-1$

		if (!useGlobal)
		{
			String browser = fBrowserSettingComposite.getSelectedBrowser();
			// An empty selection saves browser_use_external as false and writes no executable
			// path.
			boolean useExternal = !StringUtil.isEmpty(browser);
			configuration.setAttribute("browser_use_external", useExternal); //$NON-NLS-1$

			if (useExternal)
			{
				// find browser location
				for (BrowserInfo info : getWebBrowsers())
				{
					if (browser.equals(info.getName()))
					{
						// Matching is by exact name; if the name is not among installed browsers,
						// any executable already stored stays in the configuration.
						configuration.setAttribute("browser_executable", info.getLocation()); //$NON-NLS-1$
						break;
					}
				}
			}
		}
		// On Windows, reset the browser defaults when the global browser is used
		else if (PlatformUtil.isWindows())
		{
			// Only the global-browser case on Windows resets the browser attributes through the
			// JavaScript launch helper; on other platforms they are left as stored.
			JSLaunchConfigurationHelper.setBrowserDefaults(configuration, null);
		}

		IServer server = fPreviewSettingComposite.getSelectedServer();
		if (server == null)
		{
			// Falls back to the built-in web server; if that is null too, a null name is stored
			// and the attribute is removed.
			server = WebServerCorePlugin.getDefault().getBuiltinWebServer();
		}
		configuration.setAttribute("mobileweb.previewServer", server == null ? null : server.getName()); //$NON-NLS-1$
	}

	protected void selectedProjectChanged()
	{
		// Switching projects replaces the chosen server with that project's preview server
		// configuration, overriding the one loaded from the launch configuration.
		fPreviewSettingComposite.setSelectedServer(ProjectPreviewUtil.getServerConfiguration(getSelectedProject()));
	}

	private void createBrowserSettingGroup(Composite parent)
	{
		Composite g = new Composite(parent, SWT.NONE);
		// Two columns put the label and the browser composite side by side.
		g.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		g.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		fBrowserSettingLabel = new Label(g, SWT.NONE);
		fBrowserSettingLabel.setText(StringUtil.makeFormLabel(Messages.MobileWebPreviewLaunchConfigurationTab_web_browser_label));
		fBrowserSettingLabel.setLayoutData(GridDataFactory.swtDefaults().create());

		fBrowserSettingComposite = new BrowserSettingComposite(g);
		fBrowserSettingComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
	}

	private void createPreviewServerGroup(Composite parent)
	{
		Composite g = new Composite(parent, SWT.NONE);
		g.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		g.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		fPreviewSettingLabel = new Label(g, SWT.NONE);
		fPreviewSettingLabel.setText(StringUtil.makeFormLabel(Messages.MobileWebPreviewLaunchConfigurationTab_preview_server_label));
		fPreviewSettingLabel.setLayoutData(GridDataFactory.swtDefaults().create());

		fPreviewSettingComposite = new PreviewSettingComposite(g);
		fPreviewSettingComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
	}

	/**
	 * Makes the labels and the action controls of the groups equally wide.
	 */
	private void adjustWidths()
	{
		// The labels of both rows form one set and their trailing action controls another; each
		// set is resized in the grid separately so the two rows line up.
		List<Control> labels = new ArrayList<Control>();
		labels.add(fBrowserSettingLabel);
		labels.add(fPreviewSettingLabel);

		List<Control> actionControls = new ArrayList<Control>();

		// add controls here as needed
		actionControls.add(fBrowserSettingComposite.getManageLink());
		actionControls.add(fPreviewSettingComposite.getEditButton());
		actionControls.add(fPreviewSettingComposite.getNewButton());
		SWTUtils.resizeControlWidthInGrid(labels);
		SWTUtils.resizeControlWidthInGrid(actionControls);
	}

	private void hookListeners(boolean hook)
	{
		// True attaches both listeners and false detaches them; initializeFrom pairs a false call
		// with a true call in its finally block.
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

	@Override
	protected boolean isProjectValid(IProject selectedProject)
	{
		// project must be valid for the parent tab and have mobileweb as deploy target
		if (super.isProjectValid(selectedProject))
		{
			TitaniumProject titaniumProject = new TitaniumProject(selectedProject);
			// A project accepted by the parent tab is still rejected unless its tiapp model lists
			// mobileweb as a deploy target.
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
		// Matches the type id used by MobileWebPreviewLaunchShortcut.
		return "com.solroro.titanium.mobileweb.ui.preview.launchConfigurationType"; //$NON-NLS-1$
	}
}
