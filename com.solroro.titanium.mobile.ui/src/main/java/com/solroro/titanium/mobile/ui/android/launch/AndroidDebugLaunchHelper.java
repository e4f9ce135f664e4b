/*
 * Waits for an Android app installation process to end and, in debug or profile mode, connects a
 * debugger or profiler on a separate thread in parallel. waitForApplicationInstall registers a
 * debug-event listener for the install process's termination and also checks whether the process
 * has already ended; both paths call handleAppInstallTermination. That method inspects the exit
 * value. Zero shows a success dialog; nonzero writes to the process console and terminates the
 * launch; any outcome other than success terminates the debug target and closes the listen socket.
 * initiateDebuggerConnection builds a V8, profile or plain socket connection and, on success,
 * stores a JSDebugTarget in the shared AndroidLaunchProperties.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.ITitaniumDeployListener;
import com.solroro.titanium.core.launching.TitaniumAppURIMapper;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.android.launching.AndroidV8DebugHost;
import com.solroro.titanium.mobile.android.launching.Messages;
import com.solroro.titanium.mobile.cli.legacy.AndroidLaunchProperties;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.debug.core.util.DebugUtil;
import com.aptana.js.debug.core.JSConnectionInitializersRegistry;
import com.aptana.js.debug.core.internal.ProtocolLogger;
import com.aptana.js.debug.core.internal.model.DebugConnection;
import com.aptana.js.debug.core.internal.model.JSDebugTarget;
import com.aptana.js.debug.core.model.IJSConnection;
import com.aptana.js.debug.core.v8.V8DebugConnection;
import com.aptana.js.debug.core.v8.V8DebugHost;
import com.aptana.ui.DialogUtils;
import com.aptana.ui.util.UIUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.core.LaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;

public final class AndroidDebugLaunchHelper
{

	/**
	 * Keys passed to the ignorable information dialogs: one for the run notice and one shared by
	 * the debug and profile notices.
	 */
	private static final String APP_INSTALLED_RUN_DIALOG_KEY = "androidRunInstallationNotification";
	private static final String APP_INSTALLED_DEBUG_DIALOG_KEY = "androidDebugInstallationNotification";

	/**
	 * Returns at once if the launch monitor is canceled. It never waits for the install: the
	 * connection runs on a new thread, and termination is handled from the listener or from the
	 * immediate check below.
	 */
	public static void waitForApplicationInstall(final AndroidLaunchProperties properties)
	{
		if (properties.getMonitor().isCanceled())
		{
			return;
		}

		if (properties.isDebugMode() || properties.isProfileMode())
		{
			// grab a socket connection
			final Runnable debuggerConnectionThread = new Runnable()
			{

				public void run()
				{
					try
					{
						// Allocate the debugger port ahead of time, if it's the v8 debugger
						if (properties.isV8() && properties.getListenSocket() == null)
						{
							properties.setListenSocket(DebugUtil.allocateServerSocket(0));
						}
						initiateDebuggerConnection(properties);
					}
					catch (CoreException e)
					{
						IdeLog.logError(MobileUIPlugin.getDefault(), "Error initiating the debugger connection", e); //$NON-NLS-1$
					}
					catch (IOException e)
					{
						IdeLog.logError(MobileUIPlugin.getDefault(), "Error initiating the debugger server", e); //$NON-NLS-1$
					}
				}

			};

			new Thread(debuggerConnectionThread, Messages.AndroidDebugLaunchHelper_androidDebugServer).start();
		}

		IDebugEventSetListener listener = new IDebugEventSetListener()
		{
			public void handleDebugEvents(DebugEvent[] events)
			{
				for (DebugEvent event : events)
				{
					// Only the termination of this launch's install process counts, and the
					// listener removes itself first so it handles that event once.
					if (event.getKind() == DebugEvent.TERMINATE && event.getSource() == properties.getAppInstallProcess())
					{
						DebugPlugin.getDefault().removeDebugEventListener(this);
						IdeLog.logInfo(MobileUIPlugin.getDefault(), "Android application installation terminated", "com.solroro.titanium.mobile/debug"); //$NON-NLS-1$ //$NON-NLS-2$
						handleAppInstallTermination(properties);
					}
				}
			}
		};
		DebugPlugin.getDefault().addDebugEventListener(listener);

		// check if the process is already terminated. The event is fired before
		// the eventlistener is installed.
		try
		{
			// getExitValue throws DebugException while the process is still running. Reaching the
			// next line therefore means the process ended before the listener was added, and the
			// listener is removed so it does not handle the event again.
			int exitValue = properties.getAppInstallProcess().getExitValue();
			DebugPlugin.getDefault().removeDebugEventListener(listener);
			IdeLog.logInfo(
					MobileUIPlugin.getDefault(),
					MessageFormat.format(
							"Android application installation terminated before the event-listener installed. Exit value was {0}", //$NON-NLS-1$
							exitValue), "com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
			handleAppInstallTermination(properties);
		}
		catch (DebugException e1)
		{
			// ignore: process is not yet terminated
		}
	}

	/**
	 * The monitor is marked done on every path, including cancellation. deployed stays false on
	 * cancel, on a nonzero exit or on an exit-value error. In those cases the debug target, if one
	 * was set, is terminated and the listen socket is closed, with errors ignored.
	 */
	private static void handleAppInstallTermination(AndroidLaunchProperties properties)
	{
		boolean deployed = false;

		try
		{

			// Check if the monitor was canceled
			if (properties.getMonitor().isCanceled())
			{
				return;
			}

			// Check install process exit value
			try
			{
				int exitValue = properties.getAppInstallProcess().getExitValue();
				IdeLog.logInfo(
						MobileUIPlugin.getDefault(),
						MessageFormat.format("Android application installation exit value was {0}", exitValue), "com.solroro.titanium.mobile/debug"); //$NON-NLS-1$ //$NON-NLS-2$

				// Since openError is false, a nonzero exit is reported in the install process's
				// console rather than in a dialog, and the launch is terminated.
				if (exitValue != 0)
				{
					notifyAppInstallError(exitValue, false, true, properties.getLaunch(), properties.getAppInstallProcess());
				}
				else
				{
					// OK the install process exited normally
					deployed = true;
					notifySuccessfulInstallation(properties);
				}
			}
			catch (DebugException e)
			{
				IdeLog.logError(MobileUIPlugin.getDefault(),
						"Did not expect an error when checking for exit value after process termination", e); //$NON-NLS-1$
			}
		}
		finally
		{
			properties.getMonitor().done();
			JSDebugTarget debugTarget = properties.getDebugTarget();
			if (!deployed)
			{
				// application failed, so we should kill the launch
				try
				{
					if (debugTarget != null)
					{
						debugTarget.terminate();
					}
				}
				catch (Exception e)
				{
				}
				ServerSocket listenSocket = properties.getListenSocket();
				if (listenSocket != null)
				{
					try
					{
						listenSocket.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
	}

	private static void notifySuccessfulInstallation(final AndroidLaunchProperties properties)
	{
		// No dialog is shown when notification is off or the launch carries a non-empty wizard
		// attribute.
		if (!properties.isNotifyAfterInstallation()
		// If we launched the app via the wizard, don't show the message.
				|| !StringUtil.isEmpty(properties.getLaunch().getAttribute(
						"com.solroro.titanium.mobile.ui.wizard.initiated"))) //$NON-NLS-1$
		{
			return;
		}

		// Queued on the display thread with asyncExec, so the caller goes on without waiting for
		// the dialog.
		UIUtils.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{

				// Run mode uses the run message and key. Debug and profile share one key but each
				// picks its own message.
				if (!properties.isDebugMode() && !properties.isProfileMode())
				{
					DialogUtils.openIgnoreMessageDialogInformation(UIUtils.getActiveShell(),
							Messages.AndroidDebugLaunchHelper_applicationInstalledDialogTitle,
							Messages.AndroidDebugLaunchHelper_applicationInstalledRunDialogMessage,
							APP_INSTALLED_RUN_DIALOG_KEY);
				}
				else
				{
					DialogUtils.openIgnoreMessageDialogInformation(UIUtils.getActiveShell(),
							Messages.AndroidDebugLaunchHelper_applicationInstalledDialogTitle,
							properties.isDebugMode() ? Messages.AndroidDebugLaunchHelper_applicationInstalledDebugDialogMessage
									: Messages.AndroidDebugLaunchHelper_applicationInstalledProfileDialogMessage,
							APP_INSTALLED_DEBUG_DIALOG_KEY);
				}

			}
		});
	}

	/**
	 * Runs on the worker thread. The outer sub-monitor covers waiting and the inner one covers
	 * initialization; both take zero ticks with an unknown total, so they show messages without
	 * advancing progress.
	 */
	private static void initiateDebuggerConnection(AndroidLaunchProperties properties) throws CoreException
	{
		IJSConnection connection = null;
		SubProgressMonitor debugConnectSubPM = new SubProgressMonitor(properties.getMonitor(), 0);
		try
		{
			// Script paths are mapped against the project's Resources/android and Resources
			// folders, in that order.
			TitaniumAppURIMapper uriMapper = new TitaniumAppURIMapper(properties.getProject(), new IPath[] {
					Path.fromPortableString("Resources/android"), Path.fromPortableString("Resources") }); //$NON-NLS-1$ //$NON-NLS-2$

			boolean profileMode = properties.isProfileMode();
			String waitMsg = profileMode ? Messages.AndroidSimulatorLaunchConfigurationDelegate_WaitingProfiler_Message
					: Messages.AndroidSimulatorLaunchConfigurationDelegate_WaitingDebugger_Message;

			debugConnectSubPM.beginTask(waitMsg, -1);
			ProtocolLogger protocolLogger = new ProtocolLogger(
					"androiddebugger", "com.solroro.titanium.mobile"); //$NON-NLS-1$ //$NON-NLS-2$

			// Three cases. V8 profiling goes through the registered profile initializer. V8
			// debugging uses an Android debug host with variable filters read from the project's
			// SDK path. Any other launch blocks in accept on the listen socket until the app
			// connects.
			if (properties.isV8())
			{
				if (profileMode)
				{

					connection = createProfileConnection(properties.getDebugPortAddress(), protocolLogger, properties.getLaunch());

				}
				else
				{
					// Use custom debug host.
					V8DebugHost debugHost = new AndroidV8DebugHost(properties.getDebugPortAddress());
					// Pull variable filters from SDK module properties for ignoring certain properties of globally
					// exposed objects/classes.
					String sdkPath = TitaniumMobileSDKTools.getProjectSDK(properties.getProject()).getPath().toOSString();
					debugHost.setVariableFilters(AndroidSDKTools.readDebugVariableFilters(sdkPath));
					connection = V8DebugConnection.createConnection(debugHost, protocolLogger, properties.getLaunch(),
							properties.getListenSocket());
				}

			}
			else
			{
				Socket debugSocket = properties.getListenSocket().accept();
				connection = DebugConnection.createConnection(debugSocket, protocolLogger);
			}

			// A null connection ends the session without an error: the socket is closed, the OS
			// process destroyed and the install process terminated.
			if (connection == null)
			{
				killSession(properties);
				return;
			}

			SubProgressMonitor initDebugSubPM = new SubProgressMonitor(properties.getMonitor(), 0);
			String msg = profileMode ? Messages.AndroidSimulatorLaunchConfigurationDelegate_InitializingProfiler_Message
					: Messages.AndroidSimulatorLaunchConfigurationDelegate_InitializingDebugger_Message;
			initDebugSubPM.beginTask(msg, -1);
			try
			{

				JSDebugTarget debugTarget = new JSDebugTarget(properties.getLaunch(),
						profileMode ? Messages.AndroidSimulatorLaunchConfigurationDelegate_ProfileTarget_Label
								: Messages.AndroidSimulatorLaunchConfigurationDelegate_DebugTarget_Label,
						properties.getDebugProcess(), uriMapper, connection, true);
				TitaniumCorePlugin
						.getDefault()
						.getDeployOnDeviceManager()
						.fireEvent(properties.getLaunch(), ITitaniumDeployListener.TitaniumDeployStep.DEBUGGER_CONNECTED);
				// Stored only after the target is built and the connected event has fired;
				// handleAppInstallTermination reads it to terminate the target on failure.
				properties.setDebugTarget(debugTarget);
			}
			catch (CoreException e)
			{
				// If building the target fails, the connection is disposed before the exception is
				// rethrown, so it is not left open.
				try
				{
					connection.dispose();
				}
				catch (IOException ioe)
				{
					// ignore
				}
				throw e;
			}
			finally
			{
				initDebugSubPM.done();
			}
		}
		catch (IOException e)
		{
			killSession(properties);
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
					Messages.AndroidSimulatorLaunchConfigurationDelegate_DebuggerConnectionFailed_Error, e));
		}
		finally
		{
			debugConnectSubPM.done();
		}
	}

	/**
	 * Looks up the connection initializer registered under the "profile" key and asks it for a
	 * connection to the given address.
	 */
	protected static IJSConnection createProfileConnection(InetSocketAddress inetSocketAddress, ProtocolLogger logger,
			ILaunch launch) throws DebugException
	{
		IJSConnection connection = JSConnectionInitializersRegistry.getConnection("profile", inetSocketAddress, logger, //$NON-NLS-1$
				launch);
		return connection;
	}

	/**
	 * Each resource is released only if present. Socket close errors are ignored, but terminating
	 * the install process may throw DebugException.
	 */
	private static void killSession(AndroidLaunchProperties properties) throws DebugException
	{
		if (properties.getListenSocket() != null)
		{
			try
			{
				properties.getListenSocket().close();
			}
			catch (IOException e)
			{
				// ignore
			}
		}

		if (properties.getOsProcess() != null)
		{
			properties.getOsProcess().destroy();
		}

		if (properties.getAppInstallProcess() != null)
		{
			properties.getAppInstallProcess().terminate();
		}
	}

	/**
	 * When openError is set, an error dialog with the exit value is opened asynchronously.
	 * Otherwise the formatted message, with the exit value and the document's line delimiter, is
	 * appended to the end of the install process's text console, and the call waits for the UI
	 * thread to finish. With terminateLaunch and a non-null launch, the launch is then terminated
	 * and launch listeners are sent a TERMINATE update.
	 */
	private static void notifyAppInstallError(final int exitValue, final boolean openError,
			final boolean terminateLaunch, final ILaunch launch, final IProcess appInstallProcess)
	{
		if (openError)
		{
			UIUtils.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					ErrorDialog.openError(UIUtils.getActiveShell(),
							Messages.AndroidSimulatorLaunchConfigurationDelegate_appInstallErrorTitle,
							Messages.AndroidSimulatorLaunchConfigurationDelegate_appInstallErrorMessage, new Status(
									IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
									Messages.AndroidSimulatorLaunchConfigurationDelegate_processExitValueInfo + exitValue));
				}
			});
		}
		else
		{
			UIUtils.getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					IConsole console = DebugUITools.getConsole(appInstallProcess);
					if (console instanceof TextConsole)
					{
						TextConsole tConsole = (TextConsole) console;
						IDocument document = tConsole.getDocument();
						try
						{
							document
									.replace(
											document.getLength(),
											0,
											MessageFormat
													.format(Messages.AndroidSimulatorLaunchConfigurationDelegate_abnormalProcessTerminationConsole,
															exitValue, TextUtilities.getDefaultLineDelimiter(document)));
							ConsolePlugin.getDefault().getConsoleManager().refresh(tConsole);
						}
						catch (BadLocationException e)
						{
							// ignore
						}
					}
				}
			});
		}

		if (terminateLaunch && launch != null)
		{
			try
			{
				launch.terminate();
				((LaunchManager) DebugPlugin.getDefault().getLaunchManager()).fireUpdate(new ILaunch[] { launch }, LaunchManager.TERMINATE);
			}
			catch (DebugException e)
			{
				IdeLog.logError(MobileUIPlugin.getDefault(),
						"Error while terminating the launch after an unsuccessful application installation", e); //$NON-NLS-1$
			}
		}
	}

}
