package com.solroro.titanium.mobile.ui.module.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solroro.titanium.mobile.ui.android.launch.AndroidLaunchConfigurationUIUtil;
import com.solroro.titanium.mobile.ui.iphone.launch.IOSLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.iphone.launch.IOSLaunchTest;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil.DEPLOY_TARGET;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The Android module packager runs the module's build.xml through Ant, unzips the module into the chosen project
 * and adds it to its tiapp.xml;
 * The iOS module packager runs the module's build.py and does the same.
 */
class ModulePackagingTest
{
	private static IProject importModule(String standIn, String name) throws Exception
	{
		File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		File stubs = new File(System.getProperty("titanium.makeSDKHome")).getParentFile().getParentFile(); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("cp", "-r", new File(stubs, standIn).getPath(), //$NON-NLS-1$ //$NON-NLS-2$
				new File(root, name).getPath()).start().waitFor());
		IProject module = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		module.create(null);
		module.open(null);
		return module;
	}

	private static boolean completed;

	/** Whether an app packaging's "Packaging Complete" popup showed up, which a module packaging does not open. */
	private static boolean appPopup;

	/** Closes (and notes) the completion message, also while it runs its own event loop. */
	private static final Runnable closer = new Runnable()
	{
		public void run()
		{
			for (Shell shell : Display.getCurrent().getShells())
			{
				appPopup |= shell.isVisible() && IOSLaunchTest.readyText(shell) != null;
				if (shell.isVisible() && shell.getText().equals("Module Packaging Complete")) //$NON-NLS-1$
				{
					completed = true;
					shell.close();
				}
			}
			Display.getCurrent().timerExec(100, this);
		}
	};

	/** Runs the event loop until the zip (or module folder) is there and the completion message was shown. */
	private static boolean packaged(File zip) throws InterruptedException
	{
		for (Shell shell : Display.getCurrent().getShells())
		{
			if (shell.isVisible() && IOSLaunchTest.readyText(shell) != null)
			{
				shell.close(); // an earlier test's app packaging
			}
		}
		completed = false;
		appPopup = false;
		Display.getCurrent().timerExec(100, closer);
		long deadline = System.currentTimeMillis() + 60000;
		long settled = Long.MAX_VALUE;
		while (!(zip.exists() && completed && System.currentTimeMillis() > settled) && System.currentTimeMillis() < deadline)
		{
			// a second more, in which a popup of the launch's end would show
			settled = (zip.exists() && completed && settled == Long.MAX_VALUE) ? System.currentTimeMillis() + 1000 : settled;
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		Display.getCurrent().timerExec(-1, closer);
		return zip.exists() && completed && !appPopup;
	}

	@Test
	void theAndroidModulePackagerBuildsWithAntIntoTheChosenProject() throws Exception
	{
		// Debian's Ant stands where the product's Ant bundle would.
		IEclipsePreferences ant = InstanceScope.INSTANCE.getNode("org.eclipse.ant.core"); //$NON-NLS-1$
		ant.put("ant_home", "/usr/share/ant"); //$NON-NLS-1$ //$NON-NLS-2$
		ant.put("ant_home_entries", "/usr/share/ant/lib/ant.jar,/usr/share/ant/lib/ant-launcher.jar"); //$NON-NLS-1$ //$NON-NLS-2$
		ant.flush();
		IProject module = importModule("android-module", "helloandroid"); //$NON-NLS-1$ //$NON-NLS-2$
		File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "ModApp", "--id", "com.example.modapp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "android", "--workspace-dir", root.getPath()).start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IProject app = ResourcesPlugin.getWorkspace().getRoot().getProject("ModApp"); //$NON-NLS-1$
		app.create(null);
		app.open(null);
		AndroidLaunchConfigurationUIUtil
				.createMobileModulePackagerLaunchConfiguration(module, app.getLocation(), DEPLOY_TARGET.PROJECT)
				.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		assertTrue(packaged(new File(app.getLocation().toFile(), "modules/android/com.example.hello/1.0/manifest"))); //$NON-NLS-1$
		String tiapp = Files.readString(new File(app.getLocation().toFile(), "tiapp.xml").toPath()); //$NON-NLS-1$
		assertTrue(tiapp.contains("com.example.hello"), tiapp); //$NON-NLS-1$
		module.delete(true, new NullProgressMonitor());
	}

	@Test
	void theIOSModulePackagerRunsBuildPyIntoTheChosenFolder() throws Exception
	{
		IProject module = importModule("ios-module", "helloios"); //$NON-NLS-1$ //$NON-NLS-2$
		File folder = Files.createTempDirectory("iosmodule").toFile(); //$NON-NLS-1$
		IOSLaunchConfigurationUtil
				.createModulePackagerLaunchConfiguration(module, Path.fromOSString(folder.getPath()),
						DEPLOY_TARGET.DIRECTORY)
				.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		assertTrue(packaged(new File(folder, "com.example.hello-iphone-1.0.zip"))); //$NON-NLS-1$
		module.delete(true, new NullProgressMonitor());
	}
}
