/*
 * Drives the Install Module command end to end: a local Python server script supplies the download
 * URL, a bash script prepares the SDK home, and the titanium CLI writes an app that is then
 * registered as a project with the mobile nature. A UI-thread timer fills in and confirms the
 * dialog that the command opens, then watches for the result shell. Meanwhile the test pumps
 * events until that shell is seen or a minute passes. The module's manifest and its id in
 * tiapp.xml are then checked on disk.
 */
package com.solroro.titanium.ui.ide.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/**
 * Help > Install Titanium Module... downloads the module from the URL given in the dialog, unzips it into the
 * chosen project and adds it to the project's tiapp.xml.
 */
class InstallModuleHandlerTest
{
	/**
	 * Collects matching descendants depth first in child order, so get(0) below is the first such
	 * control in layout order; a matching Composite is also searched into.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren())
		{
			if (type.isInstance(child))
			{
				found.add(type.cast(child));
			}
			if (child instanceof Composite)
			{
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/**
	 * SWT's setSelection and select fire no Selection event, so this sends the one a real click
	 * would.
	 */
	private static void select(Control control)
	{
		control.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void installsTheModuleFromItsUrlIntoTheChosenProject() throws Exception
	{
		Process server = new ProcessBuilder("python3", System.getProperty("titanium.standin"), "--port", "0", "--state", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				Files.createTempDirectory("standin").toString()).redirectErrorStream(true).start(); //$NON-NLS-1$
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		final String url = line.substring(line.indexOf("http")) + "/modules/ti.example.maps-1.2.0.zip"; //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).start().waitFor()); //$NON-NLS-1$
		File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "Maps", "--id", "com.example.maps", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "android", "--workspace-dir", root.getPath()).start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Maps"); //$NON-NLS-1$
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("Maps"); //$NON-NLS-1$
		description.setNatureIds(new String[] { "com.solroro.titanium.mobile.nature" }); //$NON-NLS-1$
		project.create(description, null);
		project.open(null);

		final boolean[] installed = { false };
		final Display display = Display.getCurrent();
		// The timer is armed before the command runs because, if the dialog opens modally,
		// executeCommand returns only after the dialog closes, and this timer, run by the dialog's
		// event loop, is what fills it in and confirms it. Each tick scans every shell and re-arms
		// itself every 200 ms until the result shell has been seen.
		display.timerExec(200, new Runnable()
		{
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					if (shell.isVisible() && "Install Module".equals(shell.getText())) //$NON-NLS-1$
					{
						find(shell, Text.class).get(0).setText(url);
						for (Button button : find(shell, Button.class))
						{
							// Every radio button gets an explicit true or false, so only the
							// Mobile App Project choice stays on, and each one gets a Selection
							// event so the dialog reacts to it.
							if ((button.getStyle() & SWT.RADIO) != 0)
							{
								button.setSelection(button.getText().startsWith("Mobile App Project")); //$NON-NLS-1$
								select(button);
							}
						}
						Combo projects = find(shell, Combo.class).get(0);
						projects.select(projects.indexOf("Maps")); //$NON-NLS-1$
						select(projects);
						find(shell, Button.class).stream().filter(b -> "OK".equals(b.getText())).forEach( //$NON-NLS-1$
								InstallModuleHandlerTest::select);
					}
					else if (shell.isVisible() && "Module Installed".equals(shell.getText())) //$NON-NLS-1$
					{
						installed[0] = true;
						shell.close();
					}
				}
				if (!installed[0])
				{
					display.timerExec(200, this);
				}
			}
		});
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("com.solroro.titanium.ui.ide.installModule", null); //$NON-NLS-1$
		// Pumps UI events for up to 60 seconds, sleeping 20 ms whenever none is pending, and stops
		// early once the timer sets the flag.
		long deadline = System.currentTimeMillis() + 60000;
		while (!installed[0] && System.currentTimeMillis() < deadline)
		{
			if (!display.readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		// The server is stopped before any assertion, so a failed check still leaves no server
		// process behind.
		server.destroy();

		assertTrue(installed[0]);
		assertTrue(new File(project.getLocation().toFile(), "modules/android/ti.example.maps/1.2.0/manifest").isFile()); //$NON-NLS-1$
		String tiapp = Files.readString(new File(project.getLocation().toFile(), "tiapp.xml").toPath()); //$NON-NLS-1$
		assertTrue(tiapp.contains("ti.example.maps"), tiapp); //$NON-NLS-1$
		project.delete(true, new NullProgressMonitor());
	}
}
