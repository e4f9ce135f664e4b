package com.solroro.titanium.ui.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.aptana.portal.ui.dispatch.BrowserNotifier;
import com.aptana.portal.ui.dispatch.DashboardServer;

/**
 * The dashboard's modules controller, called through the dashboard's bridge, installs a module zip into the
 * Titanium SDK home, pushes the status back to the page and then lists the module among the SDK's; a request with no
 * module URL is refused.
 */
class TitaniumModulesControllerTest
{
	@Test
	void theDashboardInstallsAModuleIntoTheSDKAndListsIt() throws Exception
	{
		// the update check at start restores the SDK home it found: it ends before the test sets its own
		Job.getJobManager().join("earlyStartup", null); //$NON-NLS-1$
		for (Job job : Job.getJobManager().find(null))
		{
			if (job.getName().equals("Checking for Titanium updates")) //$NON-NLS-1$
			{
				job.join();
			}
		}
		File home = Files.createTempDirectory("titanium").toFile(); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), home.getPath()).start() //$NON-NLS-1$ //$NON-NLS-2$
				.waitFor());
		InstanceScope.INSTANCE.getNode("com.solroro.titanium.core").put("TITANIUM_SDK_PATH", home.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		File zip = new File(Files.createTempDirectory("module").toFile(), "ti.dashboard-1.0.zip"); //$NON-NLS-1$
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("modules/android/ti.dashboard/1.0/manifest")); //$NON-NLS-1$
			out.write("version: 1.0\nname: Dashboard\nmoduleid: ti.dashboard\nplatform: android\n" //$NON-NLS-1$
					.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(call("getMobileModules", "[]").contains("\"global_modules\":[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		final Display display = Display.getCurrent();
		final boolean[] shown = { false };
		Runnable closeMessages = new Runnable()
		{
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					if ("Module installed".equals(shell.getText())) //$NON-NLS-1$
					{
						shell.close();
						shown[0] = true;
					}
				}
				display.timerExec(200, this);
			}
		};
		display.timerExec(200, closeMessages);
		BrowserNotifier.getInstance().takeNotifications();
		assertEquals("\"ok\"", call("installModule", "[\"" + zip.toURI() + "\", \"global_modules\"]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		long deadline = System.currentTimeMillis() + 60000;
		StringBuilder notifications = new StringBuilder();
		while (notifications.append(BrowserNotifier.getInstance().takeNotifications()).indexOf("\"status\":\"ok\"") < 0 || !shown[0]) //$NON-NLS-1$
		{
			assertTrue(System.currentTimeMillis() < deadline, "timed out"); //$NON-NLS-1$
			if (!display.readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		assertTrue(notifications.indexOf("\"event\":\"modules\"") >= 0, notifications.toString()); //$NON-NLS-1$
		String modules = call("getMobileModules", "[]"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(modules.contains("\"id\":\"ti.dashboard\""), modules); //$NON-NLS-1$
		assertTrue(new File(home, "modules/android/ti.dashboard/1.0/manifest").isFile()); //$NON-NLS-1$

		display.timerExec(-1, closeMessages);

		assertEquals("\"error\"", call("installModule", "[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static String call(String action, String args)
	{
		return DashboardServer.dispatch("{\"controller\": \"titaniumModules\", \"action\": \"" + action + "\", \"args\": " //$NON-NLS-1$ //$NON-NLS-2$
				+ args + "}"); //$NON-NLS-1$
	}
}
