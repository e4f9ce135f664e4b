/*
 * Builds a project for the mobile web target in run mode, serves it and opens it in a browser. The
 * SDK command handler matching the project's SDK version builds the app, and the project is
 * refreshed. A web server is then picked, pointed at build/mobileweb when it is a simple server
 * and started if needed, and the preview file is resolved to a URL. A UI job scheduled at the end
 * opens the browser and then removes the launch, whether or not opening worked. Any mode other
 * than run is rejected with a CoreException.
 */
package com.solroro.titanium.mobile.ui.mobileweb.launch;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.mobileweb.MobileWebSDKTools;
import com.aptana.browser.support.WorkbenchBrowserSupport;
import com.aptana.core.io.efs.EFSUtils;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.debug.core.internal.Util;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.IServerManager;
import com.aptana.webserver.core.SimpleWebServer;
import com.aptana.webserver.core.WebServerCorePlugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.ExternalBrowserInstance;
import org.eclipse.ui.internal.browser.IBrowserDescriptor;
import org.eclipse.ui.internal.browser.WebBrowserPreference;
import org.eclipse.ui.progress.UIJob;

public class MobileWebLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate
{

	/**
	 * This browser id is used when the global browser preference applies, and the editor id below
	 * is used for the internal browser.
	 */
	private static final String GLOBAL_BROWSER_ID = "mobileweb.browser.global"; //$NON-NLS-1$
	private static final String INTERNAL_BROWSER_ID = "mobileweb.browser.editor"; //$NON-NLS-1$

	/**
	 * Shared by all launches: the UI job uses it for the internal browsers and for the default
	 * external browser.
	 */
	private static WorkbenchBrowserSupport browserSupport = new WorkbenchBrowserSupport();

	/**
	 * Returns the first browser configured in the workbench whose location equals the given path
	 * exactly, or null. The caller passes only a non-empty path, and a null result leaves the job
	 * without a browser, so it logs an error.
	 */
	private static IBrowserDescriptor findBrowserDescriptor(String browserExecutable)
	{
		List<IBrowserDescriptor> browsers = BrowserManager.getInstance().getWebBrowsers();
		for (IBrowserDescriptor browser : browsers)
		{
			if (browserExecutable.equals(browser.getLocation()))
			{
				return browser;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration,
	 * java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode, final ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		if (ILaunchManager.RUN_MODE.equals(mode))
		{
			// Run the project
			IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);

			// The project's SDK version picks the command handler. The build runs as a development
			// deploy with trace logging, and a non-OK status is rethrown with its message placed
			// in the failure text.
			String desiredVersion = TitaniumMobileSDKTools.getProjectSDKVersion(project);
			ITitaniumSDKCommandsHandler commandHandler = TitaniumCorePlugin.getCommandHandler(desiredVersion);
			IStatus status = commandHandler.run(project, DeployTarget.MOBILE_WEB, mode, null, DeployType.DEVELOPMENT,
					LogLevel.Trace, configuration, launch, SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN));
			if (!status.isOK())
			{
				throw new CoreException(new Status(
						IStatus.ERROR,
						"com.solroro.titanium.mobile", //$NON-NLS-1$
						MessageFormat.format(
								Messages.MobileWebLaunchConfigurationDelegate_failed_generating_mobile_web_app,
								status.getMessage())));
			}

			// Refresh project
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

			// Start server if necessary
			String serverName = configuration.getAttribute("mobileweb.previewServer", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// An empty server name and a name the server manager can't find both fall back to the
			// built-in web server. For example, the stored name of a deleted server still previews
			// on the built-in one.
			IServer server = null;
			if (StringUtil.isEmpty(serverName))
			{
				server = WebServerCorePlugin.getDefault().getBuiltinWebServer();
			}
			else
			{
				server = getServerManager().findServerByName(serverName);
				if (server == null)
				{
					server = WebServerCorePlugin.getDefault().getBuiltinWebServer();
				}
			}
			// Only a simple web server gets its document root set, to the project's
			// build/mobileweb folder; other server types keep the root they already have.
			if (server instanceof SimpleWebServer)
			{
				// Pick which root folder to serve up. We do mobileweb preview
				IFolder mobile = project.getFolder(Path.fromPortableString("build/mobileweb")); //$NON-NLS-1$
				SimpleWebServer simpleServer = (SimpleWebServer) server;
				simpleServer.setDocumentRoot(EFSUtils.getFileStore(mobile).toURI());
			}

			// A server that is already started or starting is reused as it is, and a failed
			// start's status becomes the thrown exception.
			if (server.getState() != IServer.State.STARTED && server.getState() != IServer.State.STARTING)
			{
				status = server.start(mode, new NullProgressMonitor());
				if (!status.isOK())
				{
					throw new CoreException(status);
				}
			}

			// Open browser
			final URL launchURL;
			// The server maps the preview file's store to a URL, and a null URL and a malformed
			// one each end the launch with its own error.
			IFile mobileWebPreviewFile = project.getFile(MobileWebSDKTools.getMobileWebPreviewFilePath(project));
			if (server != null)
			{
				try
				{
					launchURL = Util.toURL(server.resolve(EFSUtils.getFileStore(mobileWebPreviewFile)));
					if (launchURL == null)
					{
						throw new CoreException(new Status(
								IStatus.ERROR,
								"com.solroro.titanium.mobile", //$NON-NLS-1$
								0,
								Messages.MobileWebLaunchConfigurationDelegate_url_not_defined,
								null));
					}
				}
				catch (MalformedURLException e)
				{
					throw new CoreException(new Status(
							IStatus.ERROR,
							"com.solroro.titanium.mobile", //$NON-NLS-1$
							0,
							Messages.MobileWebLaunchConfigurationDelegate_malformed_server_url,
							e));
				}
			}
			else
			{
				launchURL = null;
			}
			// The custom browser path is checked before the job is scheduled, so a path to a
			// missing file fails the launch at once. An empty path means no custom browser.
			final String browserExecutable = configuration.getAttribute("browser_executable", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (!StringUtil.isEmpty(browserExecutable) && !new File(browserExecutable).exists())
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", 0, //$NON-NLS-1$
						MessageFormat.format(Messages.MobileWebLaunchConfigurationDelegate_web_browser_does_not_exist,
								browserExecutable), null));
			}
			monitor.subTask(Messages.MobileWebLaunchConfigurationDelegate_launching_browser_title);

			// Both flags default to true, so a configuration that never set them uses the global
			// browser choice.
			final boolean useGlobalBrowser = configuration.getAttribute("browser_use_global", true); //$NON-NLS-1$
			final boolean useExternalBrowser = configuration.getAttribute("browser_use_external", true); //$NON-NLS-1$
			final URL url = launchURL;
			// SWT browsers must be created on the UI thread, so launch() only schedules this job
			// and returns without waiting for the page to open.
			UIJob job = new UIJob(Messages.MobileWebLaunchConfigurationDelegate_launching_browser_title)
			{

				@Override
				public IStatus runInUIThread(IProgressMonitor monitor1)
				{
					try
					{
						IWebBrowser webBrowser = null;
						// The global browser is tried first, then an external one, then the
						// internal editor browser. For example, global false and external true
						// with an empty path opens the default external browser.
						if (useGlobalBrowser)
						{
							// On Windows, when the workbench preference selects the internal
							// browser, an internal browser with location and navigation bars is
							// created instead of going through the platform support.
							if ("win32".equals(Platform.getOS()) && //$NON-NLS-1$
									(WebBrowserPreference.getBrowserChoice() == WebBrowserPreference.INTERNAL))
							{
								webBrowser = browserSupport
										.createBrowser(
												IWorkbenchBrowserSupport.LOCATION_BAR
														| IWorkbenchBrowserSupport.NAVIGATION_BAR, INTERNAL_BROWSER_ID,
												null, null);
							}
							else
							{
								webBrowser = PlatformUI.getWorkbench().getBrowserSupport()
										.createBrowser(GLOBAL_BROWSER_ID);
							}
						}
						else if (useExternalBrowser)
						{
							if (StringUtil.isEmpty(browserExecutable))
							{
								// If there's no custom broswer set, use the default
								webBrowser = browserSupport.createBrowser(
										IWorkbenchBrowserSupport.AS_EXTERNAL, null, null, null);
							}
							else
							{
								// A custom path opens only if it matches a browser configured in
								// the workbench; otherwise webBrowser stays null.
								IBrowserDescriptor browserDescriptor = findBrowserDescriptor(browserExecutable);
								if (browserDescriptor != null)
								{
									webBrowser = new ExternalBrowserInstance(browserDescriptor.getName(),
											browserDescriptor);
								}
							}
						}
						else
						{
							webBrowser = browserSupport
									.createBrowser(
											IWorkbenchBrowserSupport.LOCATION_BAR
													| IWorkbenchBrowserSupport.NAVIGATION_BAR, INTERNAL_BROWSER_ID,
											null, null);
						}
						if (webBrowser != null)
						{
							webBrowser.openURL(url);
						}
						else
						{
							// This is reached, for example, when no configured browser matches the
							// custom path; nothing opens and only an error is logged.
							IdeLog.logError(MobilePlugin.getDefault(), MessageFormat.format(
									"Unable to find browser at location {0}", browserExecutable));
						}
					}
					catch (PartInitException e)
					{
						// Browser creation failures are logged rather than returned, so the job
						// reports OK in every case.
						IdeLog.logError(MobilePlugin.getDefault(), e);
					}
					finally
					{
						DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			monitor.done();
		}
		else
		{
			throw new CoreException(
					new Status(
							IStatus.ERROR,
							"com.solroro.titanium.mobile", //$NON-NLS-1$
							0,
							Messages.MobileWebLaunchConfigurationDelegate_debugging_not_supported,
							null));
		}
	}

	/**
	 * Returns the server manager.
	 * 
	 * @return The server manager.
	 */
	protected IServerManager getServerManager()
	{
		return WebServerCorePlugin.getDefault().getServerManager();
	}
}
