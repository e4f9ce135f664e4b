/*
 * Launches a Titanium MobileWeb project inside the browser of an Android emulator, and does so
 * only in run mode. The launch first has the SDK command handler build the mobileweb target,
 * points a web server at the project's build/mobileweb folder, starts the server if needed and
 * resolves the URL of the preview page. It then rewrites the local host address so the emulator
 * can reach the host machine and starts an emulator with the configured SDK, ABI and screen type.
 * A background job finally waits for the device and asks its browser through adb to open the page,
 * retrying on failure.
 */
package com.solroro.titanium.mobileweb.ui.launch;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.TitaniumSDKTools;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.android.launch.AndroidEmulator;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobileweb.core.tools.MobileWebSDKTools;
import com.aptana.core.IURIMapper;
import com.aptana.core.io.efs.EFSUtils;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.debug.core.internal.Util;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.IServerManager;
import com.aptana.webserver.core.SimpleWebServer;
import com.aptana.webserver.core.WebServerCorePlugin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

public class MobileWebEmulatorLaunchConfigurationDelagate extends
		TitaniumSingleProjectLaunchConfigurationDelegate
{

	/**
	 * Pause after each failed browser-open attempt; it is doubled to 20 seconds before the extra
	 * reopen that follows earlier failures.
	 */
	private static final long DELAY = 10000; // 10 seconds
	/**
	 * Longest wait, in milliseconds, for the wait-for-device process before the job goes on to
	 * open the page.
	 */
	private static final long TIMEOUT = 60000; // 60 seconds
	private static final String LOCAL_HOST = "127.0.0.1";
	private static final String ANDROID_HOST_LOOPBACK_IP = "10.0.2.2";

	/**
	 * Any mode other than run falls through and returns without doing anything.
	 */
	public void launch(final ILaunchConfiguration configuration, String mode, final ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		if (ILaunchManager.RUN_MODE.equals(mode))
		{
			final IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
			String sdkVersion = TitaniumMobileSDKTools.getProjectSDKVersion(project);
			final ITitaniumSDKCommandsHandler handler = TitaniumCorePlugin.getCommandHandler(sdkVersion);
			// Builds the project for the mobileweb target with development deploy type and trace
			// logging; a null process means the build could not be started, which aborts the
			// launch.
			IProcess process = handler.run(project, DeployTarget.valueOf("mobileweb"), mode, null,
					ITitaniumSDKCommandsHandler.DeployType.DEVELOPMENT, LogLevel.Trace, configuration, launch,
					SubMonitor.convert(monitor, -1));
			if (process == null)
			{
				throw new CoreException(
						new Status(
								IStatus.ERROR,
								"com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
								Messages.MobileWebLaunchConfigurationDelegate_failed_generating_mobile_web_app));
			}

			// Refreshes the whole project so the workspace sees the freshly generated build output
			// before it is mapped to files and URLs below.
			project.refreshLocal(IProject.DEPTH_INFINITE, new NullProgressMonitor());

			IServer server = null;
			// An empty server name, or a name the server manager does not know, falls back to the
			// built-in web server.
			String serverName = configuration.getAttribute(
					IMobileWebLaunchConfigurationUIConstants.CONFIGURATION_MOBILEWEB_PREVIEW_SERVER, ""); //$NON-NLS-1$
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

			// Only a SimpleWebServer has its document root moved to build/mobileweb; any other
			// server keeps its own mapping.
			if (server instanceof SimpleWebServer)
			{
				SimpleWebServer simpleServer = (SimpleWebServer) server;
				final IFileStore deployDir = EFSUtils.getFileStore(project.getFolder(Path
						.fromPortableString("build/mobileweb"))); //$NON-NLS-1$
				simpleServer.setDocumentRoot(deployDir.toURI());
			}

			// start the server (if running, it is a no-op)
			if (server.getState() != IServer.State.STARTED && server.getState() != IServer.State.STARTING)
			{
				// A failed start aborts the launch with the server's own status.
				IStatus result = server.start(mode, new NullProgressMonitor());
				if (!result.isOK())
				{
					throw new CoreException(result);
				}
			}
			final IURIMapper urlMapper = (IURIMapper) server;
			URL launchURL = null;
			IFile file = project.getFile(MobileWebSDKTools.getMobileWebPreviewFilePath(project));

			// resolve the URL for the resource
			if (urlMapper != null)
			{
				try
				{
					// Maps the preview file's store to a URL on the server; a null result or a
					// malformed URL is reported as a launch error.
					launchURL = Util.toURL(urlMapper.resolve(EFSUtils.getFileStore(file)));
					if (launchURL == null)
					{
						throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
								IStatus.OK,
								Messages.MobileWebLaunchConfigurationDelegate_url_not_defined, null));
					}
				}
				catch (MalformedURLException e)
				{
					throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
							IStatus.OK,
							Messages.MobileWebLaunchConfigurationDelegate_malformed_server_url, e));
				}
			}

			MobileUsageUtil.sendLaunchEvent(null, "mobileweb", new TitaniumProject( //$NON-NLS-1$
					project), ITitaniumSDKCommandsHandler.LaunchType.SIMULATOR, mode);

			monitor.subTask(Messages.MobileWebEmulatorLaunchConfigurationDelagate_launching_emulator_label);

			final String launchPage = StringUtil.quote(launchURL.toExternalForm().replace(LOCAL_HOST,
					ANDROID_HOST_LOOPBACK_IP));
			final AndroidSDKEntity sdkEntity = AndroidLaunchConfigurationUtil
					.getConfiguredSDK(configuration);
			final String screenType = AndroidLaunchConfigurationUtil
					.getConfiguredScreenType(configuration);

			// These keys are the same attribute names the launch shortcut writes as defaults.
			Map<String, String> attributes = new HashMap<String, String>(2);
			attributes.put("sdk_version", sdkEntity.getVersion());
			attributes.put("abi", sdkEntity.getABI());
			attributes.put("screen_type", screenType);

			// The emulator process joins this launch alongside the build process.
			launch.addProcess(AndroidEmulator.getInstance().launch(project, attributes, launch, monitor));

			// Opening the page runs as a job, so launch returns while the emulator is still
			// booting.
			Job androidBrowserLaunch = new Job(
					MessageFormat
							.format(Messages.MobileWebEmulatorLaunchConfigurationDelagate_openPageInEmulatorBrowserJob,
									launchPage))
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					try
					{
						// Blocks on the SDK's wait-for-device tool, given the Android SDK path,
						// for up to TIMEOUT before trying adb.
						Process waitForDevice = TitaniumSDKTools.run(new String[] {
								AndroidSDKTools.getAndroidWaitForDevicePath(project).toOSString(),
								sdkEntity.getPath().toOSString() });
						ProcessUtil.waitForProcess(waitForDevice, TIMEOUT, true);

						IStatus processResult = null;
						int tries = 0;
						Process launchBrowserProcess = null;
						boolean isOk = false;
						boolean hadProblems = false;
						// At most 12 failed attempts, each followed by a 10-second sleep, give
						// roughly two minutes of retries; the loop also ends on cancel or on the
						// first success.
						while (!monitor.isCanceled() && tries < 12 && !isOk)
						{
							// Clear the cache;
							ProcessUtil.processResult(ProcessUtil
									.run(AndroidSDKTools.getADBPath(sdkEntity).toOSString(), null, "-e",
											"shell", "rm /data/data/com.android.browser/cache/webviewCache/*"));

							// Sends a VIEW intent for the page URL to the emulator through adb's
							// shell activity manager.
							launchBrowserProcess = ProcessUtil.run(AndroidSDKTools.getADBPath(sdkEntity)
									.toOSString(), null, "-e", "shell", "am", "start", "-a",
									"android.intent.action.VIEW", "-d", launchPage);
							processResult = ProcessUtil.processResult(launchBrowserProcess);
							if (monitor.isCanceled())
							{
								break;
							}
							// Success needs an OK status, and a message beginning with Error
							// counts as failure even when the status is OK.
							isOk = processResult != null && processResult.isOK();
							if (isOk && processResult.getMessage() != null)
							{
								isOk = !processResult.getMessage().trim().startsWith("Error");
								IdeLog.logInfo(MobileUIPlugin.getDefault(),
										"Launching Android's internal browser: " + processResult.getMessage(),
										"com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
							}
							if (!isOk)
							{
								hadProblems = true;
								IdeLog.logInfo(MobileUIPlugin.getDefault(),
										"Android browser launch was unsuccessful. Trying again in "
												+ (DELAY / 1000) + " seconds.",
										"com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
								try
								{
									Thread.sleep(DELAY);
								}
								catch (InterruptedException e)
								{
									// ignore
								}
								tries++;
							}
							else
							{
								// When success came only after failures, waits 20 seconds and
								// sends the intent again, this time naming the browser activity
								// with -n.
								if (hadProblems)
								{
									IdeLog.logInfo(MobileUIPlugin.getDefault(),
											"Delyaing the URL opening in " + (DELAY * 2) + " seconds",
											"com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
									// after earlier failures, wait longer and open the page once more in the
									// browser activity
									try
									{
										Thread.sleep(DELAY * 2);
									}
									catch (InterruptedException e)
									{
										// ignore
									}
									launchBrowserProcess = ProcessUtil.run(AndroidSDKTools
											.getADBPath(sdkEntity).toOSString(), null, "-e", "shell", "am",
											"start", "-a", "android.intent.action.VIEW", "-d", launchPage,
											"-n", "com.android.browser/com.android.browser.BrowserActivity");
									processResult = ProcessUtil.processResult(launchBrowserProcess);
								}
								break;
							}
						}
						// An error is logged only when every try failed and the user did not
						// cancel.
						if (!isOk && !monitor.isCanceled())
						{
							IdeLog.logError(MobileUIPlugin.getDefault(),
									"Could not launch the Android's internal browser. "
											+ ((processResult != null) ? processResult.getMessage() : ""));
						}
					}
					catch (IOException e)
					{
						IdeLog.logError(MobileUIPlugin.getDefault(), e);
					}
					catch (CoreException e)
					{
						IdeLog.logError(MobileUIPlugin.getDefault(), e);
					}
					// The job always reports OK; IO and core failures are only logged and never
					// fail the launch.
					return Status.OK_STATUS;
				}
			};
			androidBrowserLaunch.schedule();
		}
	}

	/**
	 * Protected so a subclass can supply a different server manager for looking up servers by
	 * name.
	 */
	protected IServerManager getServerManager()
	{
		return WebServerCorePlugin.getDefault().getServerManager();
	}

}
