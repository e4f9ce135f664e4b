/*
 * Drives the two Mobile Web export wizards without user input and checks what they write to disk.
 * Setup runs the SDK script and the titanium CLI, copies a module folder into the workspace, and
 * registers both folders as projects. A repeating timer closes packaging message dialogs and
 * records their titles in a shared list. Each test opens a wizard without blocking, picks a radio
 * option, fills a text field and calls performFinish. It then pumps the event loop until the
 * output or a dialog title appears.
 */
package com.solroro.titanium.mobileweb.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * File > Export > Titanium > Mobile Web Package copies the production build to a new project, to a folder, and
 * refuses a folder that can't be written; File > Export > Titanium > Mobile Web Module Package runs the module's
 * build.py and puts the module's zip into the chosen folder.
 */
class MobileWebPackagingTest
{
	/**
	 * These labels are matched exactly against the radio button texts. They also decide which text
	 * field packageTo fills.
	 */
	private static final String NEW_PROJECT = "New project"; //$NON-NLS-1$
	private static final String FOLDER = "Folder"; //$NON-NLS-1$
	private static IProject app;
	private static IProject module;
	/**
	 * Filled by closer and cleared and read by the tests, all on the UI thread, so a plain list
	 * suffices.
	 */
	private static final List<String> dialogs = new ArrayList<String>();

	@BeforeAll
	static void projects() throws Exception
	{
		// The script path comes from a system property and receives the SDK home variable as its
		// argument; any nonzero exit fails the whole class.
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
		File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "WebPack", "--id", "com.example.pack", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "mobileweb", "--workspace-dir", root.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		app = ResourcesPlugin.getWorkspace().getRoot().getProject("WebPack"); //$NON-NLS-1$
		// The CLI has already written the WebPack folder under the workspace root, so creating the
		// project there takes in those files.
		app.create(null);
		app.open(null);
		// Goes two directories up from the script file to the folder expected to hold
		// mobileweb-module.
		File stubs = new File(System.getProperty("titanium.makeSDKHome")).getParentFile().getParentFile(); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("cp", "-r", new File(stubs, "mobileweb-module").getPath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new File(root, "hello").getPath()).start().waitFor()); //$NON-NLS-1$
		module = ResourcesPlugin.getWorkspace().getRoot().getProject("hello"); //$NON-NLS-1$
		module.create(null);
		module.open(null);
		// Starts closer, which reschedules itself every 100 ms until deleteProjects cancels it.
		Display.getCurrent().timerExec(100, closer);
	}

	@AfterAll
	static void deleteProjects() throws Exception
	{
		// A negative delay cancels the pending run of closer, so it stops touching shells after
		// the tests.
		Display.getCurrent().timerExec(-1, closer);
		app.delete(true, new NullProgressMonitor());
		module.delete(true, new NullProgressMonitor());
		// WebCopy exists only if the new-project packaging ran far enough to create it.
		IProject copy = ResourcesPlugin.getWorkspace().getRoot().getProject("WebCopy"); //$NON-NLS-1$
		if (copy.exists())
		{
			copy.delete(true, new NullProgressMonitor());
		}
	}

	/** Closes (and notes) the packaging message dialogs, also while they run their own event loop. */
	private static final Runnable closer = new Runnable()
	{
		public void run()
		{
			for (Shell shell : Display.getCurrent().getShells())
			{
				if (shell.isVisible() && (shell.getText().startsWith("Packaging") //$NON-NLS-1$
						|| shell.getText().startsWith("Module Packaging"))) //$NON-NLS-1$
				{
					dialogs.add(shell.getText());
					shell.close();
				}
			}
			// Rescheduling from inside run keeps the polling alive, even while a modal dialog runs
			// its own loop.
			Display.getCurrent().timerExec(100, this);
		}
	};

	/**
	 * Dispatches UI events until the condition holds or the time runs out, sleeping 20 ms whenever
	 * no event is waiting. The final check means a condition met just at the deadline still
	 * returns true.
	 */
	private static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		return condition.getAsBoolean();
	}

	private static WizardDialog exportWizard(String id, IProject project) throws Exception
	{
		// findWizard returns null for an unregistered id, which then fails here with a
		// NullPointerException.
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(id).createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Without this, open would block until the dialog closed and the test could not reach its
		// controls.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Walks the tree depth first in child order, so list indexes follow the page layout. A
	 * matching Composite is not searched further.
	 */
	private static <T extends Control> List<T> controls(Composite parent, Class<T> type, List<T> found)
	{
		for (Control child : parent.getChildren())
		{
			if (type.isInstance(child))
			{
				found.add(type.cast(child));
			}
			else if (child instanceof Composite)
			{
				controls((Composite) child, type, found);
			}
		}
		return found;
	}

	private static void choose(WizardDialog dialog, String option)
	{
		for (Button button : controls((Composite) dialog.getCurrentPage().getControl(), Button.class,
				new ArrayList<Button>()))
		{
			if ((button.getStyle() & SWT.RADIO) != 0)
			{
				// setSelection fires no event, so only the chosen radio is notified, letting
				// listeners react as to a click. If no label matches, every radio ends up
				// deselected.
				button.setSelection(button.getText().equals(option));
				if (button.getSelection())
				{
					button.notifyListeners(SWT.Selection, null);
				}
			}
		}
	}

	private static List<Text> texts(WizardDialog dialog)
	{
		return controls((Composite) dialog.getCurrentPage().getControl(), Text.class, new ArrayList<Text>());
	}

	private static void packageTo(String option, String location) throws Exception
	{
		WizardDialog dialog = exportWizard("com.solroro.titanium.mobileweb.ui.packagingWizard", app); //$NON-NLS-1$
		choose(dialog, option);
		// On this page the project name is the first text field and the folder path is the second.
		if (option.equals(NEW_PROJECT))
		{
			texts(dialog).get(0).setText(location);
		}
		else
		{
			texts(dialog).get(1).setText(location);
		}
		assertTrue(dialog.getCurrentPage().isPageComplete(), dialog.getCurrentPage().getErrorMessage());
		// Calls performFinish directly instead of pressing Finish; the results are then awaited
		// with runUntil.
		assertTrue(dialog.getCurrentPage().getWizard().performFinish());
		dialog.close();
	}

	@Test
	void thePackagingWizardCopiesTheBuildToANewProjectOrAFolderAndRefusesAFolderItCannotWrite() throws Exception
	{
		packageTo(NEW_PROJECT, "WebCopy"); //$NON-NLS-1$
		IProject copy = ResourcesPlugin.getWorkspace().getRoot().getProject("WebCopy"); //$NON-NLS-1$
		assertTrue(runUntil(() -> copy.getFile("index.html").exists(), 30000)); //$NON-NLS-1$

		File folder = Files.createTempDirectory("mobileweb").toFile(); //$NON-NLS-1$
		packageTo(FOLDER, folder.getPath());
		assertTrue(runUntil(() -> new File(folder, "index.html").isFile(), 30000)); //$NON-NLS-1$

		// Clearing first keeps titles from the earlier packagings from satisfying the wait below.
		dialogs.clear();
		// /proc/1 is a directory this process cannot write into, so the export must end in the
		// Packaging Error dialog.
		packageTo(FOLDER, "/proc/1"); //$NON-NLS-1$
		assertTrue(runUntil(() -> dialogs.contains("Packaging Error"), 30000),
				dialogs.toString());
	}

	@Test
	void theModulePackagingWizardPutsTheModuleZipIntoTheChosenFolder() throws Exception
	{
		File folder = Files.createTempDirectory("module").toFile(); //$NON-NLS-1$
		WizardDialog dialog = exportWizard("com.solroro.titanium.mobileweb.ui.module.packagingWizard", module); //$NON-NLS-1$
		choose(dialog, "Location:"); //$NON-NLS-1$
		texts(dialog).get(0).setText(folder.getPath());
		assertTrue(dialog.getCurrentPage().isPageComplete(), dialog.getCurrentPage().getErrorMessage());
		assertTrue(dialog.getCurrentPage().getWizard().performFinish());
		dialog.close();
		// The zip name is built from the module id, the platform and the version.
		assertTrue(runUntil(() -> new File(folder, "com.example.hello-mobileweb-1.0.zip").isFile(), 30000)); //$NON-NLS-1$
		assertTrue(runUntil(() -> dialogs.contains("Module Packaging Complete"), 10000), dialogs.toString()); //$NON-NLS-1$
	}
}
