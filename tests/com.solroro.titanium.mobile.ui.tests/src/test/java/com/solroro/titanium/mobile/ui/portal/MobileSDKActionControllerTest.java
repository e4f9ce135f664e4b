package com.solroro.titanium.mobile.ui.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.aptana.portal.ui.dispatch.BrowserNotifier;
import com.aptana.portal.ui.dispatch.DashboardServer;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;

/**
 * The dashboard's Mobile SDK controller, called through the dashboard's bridge, installs the Android SDK that the
 * SDK requirements name into a folder and then reports it in the SDK info; it installs no other SDK.
 */
class MobileSDKActionControllerTest
{
	@Test
	void theDashboardInstallsTheAndroidSDKAndShowsItsInfo() throws Exception
	{
		Process standIn = new ProcessBuilder("python3", System.getProperty("titanium.standin"), "--port", "0", "--state", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				Files.createTempDirectory("standin").toString()).redirectErrorStream(true).start(); //$NON-NLS-1$
		final Display display = Display.getCurrent();
		final boolean[] shown = { false };
		Runnable closeMessages = new Runnable()
		{
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					if ("Android SDK".equals(shell.getText())) //$NON-NLS-1$
					{
						shell.close();
						shown[0] = true;
					}
				}
				display.timerExec(200, this);
			}
		};
		try
		{
			String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
			System.setProperty("titanium.sdkRequirementsUrl", line.substring(line.indexOf("http")) + "/sdk_info.json"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile").remove("ANDROID_SDK_PATH"); //$NON-NLS-1$ //$NON-NLS-2$
			TitaniumCorePlugin.getDefault().getSDKManager().update(AndroidSDKLocator.class);
			File folder = Files.createTempDirectory("android").toFile(); //$NON-NLS-1$
			display.timerExec(200, closeMessages);

			String changed = install("[\"Android\", \"" + folder + "\"]", shown); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(changed.contains("\"status\":\"ok\""), changed); //$NON-NLS-1$
			assertTrue(new File(folder, "tools/android").canExecute()); //$NON-NLS-1$
			String info = DashboardServer.dispatch("{\"controller\": \"mobileSDK\", \"action\": \"synchronousGetSDKInfo\", " //$NON-NLS-1$
					+ "\"args\": [\"Android\"]}"); //$NON-NLS-1$
			assertTrue(info.contains("\"installedAPILevels\":[\"10\",\"17\"]"), info); //$NON-NLS-1$
			assertTrue(info.contains("\"installedAddOns\":[\"Google Inc.:Google APIs:17\"]"), info); //$NON-NLS-1$
			assertTrue(info.contains("\"shouldUpdateAddOns\":\"false\""), info); //$NON-NLS-1$

			changed = install("[\"iOS\"]", new boolean[] { true }); //$NON-NLS-1$
			assertTrue(changed.contains("\"status\":\"error\"") && changed.contains("Only the Android SDK"), changed); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally
		{
			display.timerExec(-1, closeMessages);
			standIn.destroy();
			InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile").remove("ANDROID_SDK_PATH"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Asks the controller to install the SDK of the arguments; the status it pushes when done (and the message shown). */
	private static String install(String args, boolean[] shown) throws Exception
	{
		BrowserNotifier.getInstance().takeNotifications();
		assertEquals("\"ok\"", DashboardServer.dispatch("{\"controller\": \"mobileSDK\", \"action\": \"installOrUpdateSDK\", " //$NON-NLS-1$ //$NON-NLS-2$
				+ "\"args\": " + args + "}")); //$NON-NLS-1$ //$NON-NLS-2$
		Display display = Display.getCurrent();
		long deadline = System.currentTimeMillis() + 60000;
		StringBuilder notifications = new StringBuilder();
		while (notifications.append(BrowserNotifier.getInstance().takeNotifications()).indexOf("\"changed\"") < 0 || !shown[0]) //$NON-NLS-1$
		{
			assertTrue(System.currentTimeMillis() < deadline, "timed out"); //$NON-NLS-1$
			if (!display.readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		return notifications.toString();
	}
}
