package com.solroro.titanium.mobile.android;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.StringUtil;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.mobile.MobileSDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.MobilePlugin;

/**
 * Paths of the Android tools in the project's Titanium SDK.
 */
public class AndroidSDKTools
{
	/** The Fastdev script, {@code android/fastdev.py} of the project's Titanium SDK. */
	public static IPath getAndroidFastDevToolPath(IProject project) throws CoreException
	{
		return TitaniumMobileSDKTools.getProjectSDK(project).getPath().append("android").append("fastdev.py"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The Android builder script, {@code android/builder.py} of the project's Titanium SDK. */
	public static IPath getAndroidEmulatorToolPath(IProject project) throws CoreException
	{
		return TitaniumMobileSDKTools.getProjectSDK(project).getPath().append("android").append("builder.py"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The wait-for-device script, {@code android/wait_for_device.py} of the project's Titanium SDK. */
	public static IPath getAndroidWaitForDevicePath(IProject project) throws CoreException
	{
		return TitaniumMobileSDKTools.getProjectSDK(project).getPath().append("android").append("wait_for_device.py"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The SDK's debug bridge, {@code platform-tools/adb}. */
	public static IPath getADBPath(AndroidSDKEntity sdk)
	{
		return sdk.getPath().append("platform-tools").append("adb"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The Android API level that a Titanium SDK builds with: "androidAPILevel" in its manifest.json,
	 * or null when it names none.
	 */
	public static String getRequiredAndroidAPILevel(SDKEntity titaniumSDK)
	{
		Object level = MobileSDKEntity.getManifest(titaniumSDK.getPath()).get("androidAPILevel"); //$NON-NLS-1$
		return (level == null) ? null : level.toString();
	}

	/** The Android API levels that the installed Titanium SDKs build with, each once. */
	public static String[] getRequiredAndroidAPILevels()
	{
		return TitaniumMobileSDKLocator.getInstance().getAvailable().stream().map(sdk -> getRequiredAndroidAPILevel(sdk))
				.filter(level -> level != null).distinct().toArray(String[]::new);
	}

	/**
	 * The names of the app variables the V8 debugger hides: the lines of
	 * {@code android/debugger_variable_filters.txt} in the Titanium SDK at the path, if it has one.
	 */
	public static String[] readDebugVariableFilters(String sdkPath)
	{
		try
		{
			List<String> lines = Files.readAllLines(Paths.get(sdkPath, "android", "debugger_variable_filters.txt")); //$NON-NLS-1$ //$NON-NLS-2$
			return lines.toArray(new String[lines.size()]);
		}
		catch (IOException e)
		{
			return new String[0];
		}
	}

	/**
	 * Runs the Android SDK's updater ({@code tools/android update sdk --no-ui}) for the parts asked
	 * for, and waits for it: the SDK tools, the platform tools, the Android platforms, the Google
	 * APIs add-ons and the system images.
	 */
	public static IStatus startAndroidInstallProcess(boolean tools, boolean platformTools, boolean platforms,
			boolean addOns, boolean systemImages, IProgressMonitor monitor)
	{
		List<String> filters = new ArrayList<String>();
		String[] names = { "tool", "platform-tool", "platform", "add-on", "system-image" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		boolean[] wanted = { tools, platformTools, platforms, addOns, systemImages };
		for (int i = 0; i < names.length; i++)
		{
			if (wanted[i])
			{
				filters.add(names[i]);
			}
		}
		IPath android = AndroidSDKLocator.getInstance().getSDKPath().append("tools").append("android"); //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			Process process = ProcessUtil.run(android.toOSString(), null, "update", "sdk", "--no-ui", "--filter", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					StringUtil.join(",", filters)); //$NON-NLS-1$
			drain(process.getInputStream());
			drain(process.getErrorStream());
			while (!process.waitFor(200, TimeUnit.MILLISECONDS))
			{
				if (monitor != null && monitor.isCanceled())
				{
					process.destroy();
					return Status.CANCEL_STATUS;
				}
			}
			int exit = process.exitValue();
			return (exit == 0) ? Status.OK_STATUS : new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, android.toOSString()
					+ " exited with " + exit); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			return new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, e.getMessage(), e);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return Status.CANCEL_STATUS;
		}
	}

	/** Reads and discards a child process's output on a background thread, so the child never blocks writing. */
	private static void drain(final InputStream stream)
	{
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[4096];
			try (InputStream in = stream)
			{
				while (in.read(buffer) != -1)
				{
					// discard
				}
			}
			catch (IOException e)
			{
				// the process has ended or its stream was closed
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
