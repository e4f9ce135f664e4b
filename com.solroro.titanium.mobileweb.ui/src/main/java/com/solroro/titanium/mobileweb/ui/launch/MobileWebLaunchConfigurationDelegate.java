/*
 * Launches a Titanium project as a Mobile Web app in run mode; any other mode is rejected with an
 * error status. It asks the command handler for the project's SDK version to build the mobileweb
 * target and refreshes the project. It then picks a preview web server and, for a simple server,
 * points its document root at build/mobileweb, starting the server if it is not already up.
 * Finally it resolves the preview file to a URL through that server and schedules a UI job that
 * opens the URL in a browser chosen from the configuration's browser attributes.
 */
package com.solroro.titanium.mobileweb.ui.launch;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobileweb.core.tools.MobileWebSDKTools;
import com.solroro.titanium.mobileweb.ui.MobileWebUIPlugin;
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
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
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
	 * Browser ids passed to createBrowser, so later launches that use the same id can target the
	 * same browser instance.
	 */
	private static final String GLOBAL_BROWSER_ID = "mobileweb.browser.global"; //$NON-NLS-1$
	private static final String INTERNAL_BROWSER_ID = "mobileweb.browser.editor"; //$NON-NLS-1$
	/**
	 * Shared by every instance of this delegate, since it is static.
	 */
	private static WorkbenchBrowserSupport browserSupport = new WorkbenchBrowserSupport();

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
		throws CoreException
	{
		// Only run mode is handled here; the else branch throws a "debugging not supported"
		// status.
		if (ILaunchManager.RUN_MODE.equals(mode))
		{
			IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);

			// Get instance of Titanium Mobile command handler
			String sdkVersion = TitaniumMobileSDKTools.getProjectSDKVersion(project);
			// The handler is chosen per SDK version, so projects pinned to different SDKs can
			// build through different handlers.
			ITitaniumSDKCommandsHandler handler = TitaniumCorePlugin.getCommandHandler(sdkVersion);

			IProcess process = handler.run(project, // project
				DeployTarget.valueOf("mobileweb"), // deploy target //$NON-NLS-1$
				mode, // launch mode
				ITitaniumSDKCommandsHandler.LaunchType.BROWSER, // launched app type
				ITitaniumSDKCommandsHandler.DeployType.DEVELOPMENT, // deploy type
				LogLevel.Trace, // log level
				configuration, //
				launch, //
				SubMonitor.convert(monitor, -1));

			// A null process means the build could not be started, so the launch stops here before
			// any server or browser work.
			if (process == null)
			{
				throw new CoreException(
					new Status(IStatus.ERROR,
						"com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
						Messages.MobileWebLaunchConfigurationDelegate_failed_generating_mobile_web_app));
			}

			// Refreshing the whole tree lets the workspace see the build output, including the
			// preview file resolved below.
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			// An empty attribute, or a name the server manager cannot find, both fall back to the
			// built-in server; for example, a name "staging" with no matching server ends up on
			// the built-in one.
			String serverName = configuration.getAttribute("mobileweb.previewServer", StringUtil.EMPTY); //$NON-NLS-1$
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

			// Update the document root for this launch
			if (server instanceof SimpleWebServer)
			{
				((SimpleWebServer) server).setDocumentRoot(EFSUtils.getFileStore(
					project.getFolder(Path.fromPortableString("build/mobileweb"))).toURI()); //$NON-NLS-1$
			}

			// A server that is already started or still starting is left alone; a failed start is
			// rethrown as a CoreException carrying the server's own status.
			if (server.getState() != IServer.State.STARTED && server.getState() != IServer.State.STARTING)
			{
				IStatus result = server.start(mode, new NullProgressMonitor());
				if (!result.isOK())
				{
					throw new CoreException(result);
				}
			}

			// Resolve the launch URL of the preview file through the server
			URL launchURL = null;
			// The preview file path comes from the SDK tools and is resolved relative to the
			// project root.
			IFile file = project.getFile(MobileWebSDKTools.getMobileWebPreviewFilePath(project));
			if (server != null)
			{
				try
				{
					// The server maps the file's store to an address under its document root; a
					// null result is reported as "URL not defined" and a malformed one as a
					// malformed server URL.
					launchURL = Util.toURL(server.resolve(EFSUtils.getFileStore(file)));
					if (launchURL == null)
					{
						throw new CoreException(new Status(
							IStatus.ERROR,
							"com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
							0,
							Messages.MobileWebLaunchConfigurationDelegate_url_not_defined,
							null));
					}
				}
				catch (MalformedURLException e)
				{
					throw new CoreException(new Status(
						IStatus.ERROR,
						"com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
						0,
						Messages.MobileWebLaunchConfigurationDelegate_malformed_server_url,
						e));
				}
			}

			// Check the web browser to launch
			String browserExecutable = configuration.getAttribute("browser_executable", //$NON-NLS-1$
				StringUtil.EMPTY);
			// The executable path is checked only when one is set; an empty value means no
			// specific browser was chosen.
			if (!StringUtil.isEmpty(browserExecutable) && !new File(browserExecutable).exists())
			{
				throw new CoreException(
					new Status(
						IStatus.ERROR,
						"com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
						0,
						MessageFormat.format(Messages.MobileWebLaunchConfigurationDelegate_web_browser_does_not_exist,
							browserExecutable),
						null));
			}

			// The task name is shown before the browser opens, even though opening happens later
			// in the UI job.
			monitor.subTask(Messages.MobileWebLaunchConfigurationDelegate_launching_browser_title);
			// Both flags default to true when the attribute is absent, so an unconfigured launch
			// uses the global browser.
			final boolean useGlobalBrowser = configuration.getAttribute(
				"browser_use_global", true); //$NON-NLS-1$
			final boolean useExternalBrowser = configuration.getAttribute(
				"browser_use_external", true); //$NON-NLS-1$
			// Copied into a final local so the anonymous job can read it.
			final URL url = launchURL;
			// Browser creation and opening run on the UI thread in a job, so launch returns
			// without waiting for the browser to appear.
			UIJob job = new UIJob(Messages.MobileWebLaunchConfigurationDelegate_launching_browser_title)
			{

				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					IWebBrowser browser = null;

					try
					{
						// Global: on Windows with the internal-browser preference an internal
						// editor browser is used, otherwise the workbench browser support. Not
						// global: external with no executable uses the default external browser,
						// external with a path uses the registered browser at that location, and
						// not external uses the internal editor browser.
						if (useGlobalBrowser)
						{
							if (Platform.OS_WIN32.equals(Platform.getOS())
								&& WebBrowserPreference.getBrowserChoice() == WebBrowserPreference.INTERNAL)
							{
								browser = browserSupport.createBrowser(IWorkbenchBrowserSupport.AS_EDITOR
									| IWorkbenchBrowserSupport.STATUS, INTERNAL_BROWSER_ID, null, null);
							}
							else
							{
								browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(GLOBAL_BROWSER_ID);
							}
						}
						else
						{
							if (useExternalBrowser)
							{
								if (StringUtil.isEmpty(browserExecutable))
								{
									browser = browserSupport.createBrowser(IWorkbenchBrowserSupport.AS_EXTERNAL, null,
										null, null);
								}
								else
								{
									// A path that passed the existence check but is not registered
									// as a browser yields null here, which leads to the "Unable to
									// find browser" log below.
									IBrowserDescriptor descriptor = findBrowserDescriptor(browserExecutable);
									if (descriptor != null)
									{
										browser = new ExternalBrowserInstance(descriptor.getName(), descriptor);
									}
								}
							}
							else
							{
								browser = browserSupport.createBrowser(IWorkbenchBrowserSupport.AS_EDITOR
									| IWorkbenchBrowserSupport.STATUS, INTERNAL_BROWSER_ID, null, null);
							}
						}
						// A null browser at this point can only come from the external branch with
						// an unregistered executable.
						if (browser != null)
						{
							browser.openURL(url);
						}
						else
						{
							IdeLog.logError(MobileWebUIPlugin.getDefault(),
								MessageFormat.format("Unable to find browser at location {0}", browserExecutable)); //$NON-NLS-1$
						}
					}
					catch (PartInitException e)
					{
						IdeLog.logError(MobileWebUIPlugin.getDefault(), e);
					}
					// The job always reports OK; failures to open the browser are only logged,
					// never shown as job errors.
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			// The monitor is finished before the scheduled job runs.
			monitor.done();
		}
		else
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", 0, //$NON-NLS-1$
				Messages.MobileWebLaunchConfigurationDelegate_debugging_not_supported, null));
		}

	}

	/**
	 * Protected so a subclass can supply a different manager for looking up named preview servers.
	 */
	protected IServerManager getServerManager()
	{
		return WebServerCorePlugin.getDefault().getServerManager();
	}

	/**
	 * Scans the registered browsers and returns the first whose location equals the given path
	 * exactly, or null if none match; callers pass a non-empty path.
	 */
	private static IBrowserDescriptor findBrowserDescriptor(String location)
	{
		BrowserManager manager = BrowserManager.getInstance();
		List<IBrowserDescriptor> descriptors = manager.getWebBrowsers();
		for (IBrowserDescriptor desc : descriptors)
		{
			if (location.equals(desc.getLocation()))
			{
				return desc;
			}
		}
		return null;
	}
}
