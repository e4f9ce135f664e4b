/*
 * Tests the Titanium project import wizard. Each test builds a project folder on disk with
 * tiapp.xml, manifest and Resources/app.js, plus app/config.json for Alloy. It then opens the
 * registered wizard in a non-blocking dialog, types the folder path into the first text field and
 * finishes. The resulting project is checked for being open and for its location and nature order.
 * A folder without tiapp.xml leaves the page incomplete with the missing tiapp.xml message. The
 * dialog is kept in a field so the after-each step can close whatever is still open.
 */
package com.solroro.titanium.ui.ide.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * File > Import > Titanium project brings an existing project folder into the workspace with its natures.
 */
class ImportWizardTest
{
	private WizardDialog dialog;

	@BeforeAll
	static void sdkHome() throws Exception
	{
		// the stand-in SDK home that TITANIUM_SDK_HOME names, with two SDKs
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
	}

	@AfterEach
	void closeWizard()
	{
		// getShell() is null once the dialog has closed, which happens when a test closes it
		// itself, so no second close is attempted.
		if (dialog != null && dialog.getShell() != null)
		{
			dialog.close();
		}
	}

	/**
	 * The folder is named after the project, sits in a fresh temp directory and is created by
	 * createDirectories for Resources. The app id lowercases the name, so "Imported" gives
	 * com.example.imported.
	 */
	private static File titaniumProject(String name, boolean alloy) throws Exception
	{
		Path folder = Files.createTempDirectory("import").resolve(name); //$NON-NLS-1$
		Files.createDirectories(folder.resolve("Resources")); //$NON-NLS-1$
		Files.writeString(folder.resolve("tiapp.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<ti:app xmlns:ti=\"http://ti.solroro.example\"><id>com.example." + name.toLowerCase() + "</id><name>" //$NON-NLS-1$ //$NON-NLS-2$
				+ name + "</name><sdk-version>3.2.0.GA</sdk-version><deployment-targets>" //$NON-NLS-1$
				+ "<target device=\"android\">true</target></deployment-targets></ti:app>\n"); //$NON-NLS-1$
		Files.writeString(folder.resolve("manifest"), "#appname: " + name + "\n#type: mobile\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Files.writeString(folder.resolve("Resources/app.js"), "Ti.API.info('hi');\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (alloy)
		{
			Files.createDirectories(folder.resolve("app")); //$NON-NLS-1$
			Files.writeString(folder.resolve("app/config.json"), "{}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return folder.toFile();
	}

	/**
	 * The dialog is opened non-blocking so the test can drive the page, and it is stored in the
	 * field for cleanup. The page is the wizard's first, and its first Text is the location field.
	 */
	private ImportTitaniumProjectPage open(File location) throws Exception
	{
		IImportWizard wizard = (IImportWizard) PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("com.solroro.titanium.ui.import.wizard").createWizard(); //$NON-NLS-1$
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		ImportTitaniumProjectPage page = (ImportTitaniumProjectPage) ((IWizard) wizard).getPages()[0];
		// typed as a user types it: the first keystroke is the root folder, which logs no error
		List<IStatus> logged = new ArrayList<IStatus>();
		// Collects any status logged while the root folder is typed. The listener is removed
		// before the assertion, so a failure leaves no listener registered.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		texts((Composite) page.getControl()).get(0).setText("/"); //$NON-NLS-1$
		Platform.removeLogListener(listener);
		assertTrue(logged.isEmpty(), logged.toString());
		texts((Composite) page.getControl()).get(0).setText(location.getAbsolutePath());
		return page;
	}

	@Test
	void importsTheFolderAsAMobileProject() throws Exception
	{
		File folder = titaniumProject("Imported", false); //$NON-NLS-1$
		ImportTitaniumProjectPage page = open(folder);
		assertTrue(page.isPageComplete(), page.getErrorMessage());
		assertTrue(dialog.getCurrentPage().getWizard().performFinish());

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Imported"); //$NON-NLS-1$
		assertTrue(project.isOpen());
		// Canonical paths are compared, so different spellings of the same temp location, such as
		// one through a symbolic link, still match.
		assertEquals(folder.getCanonicalPath(), project.getLocation().toFile().getCanonicalPath());
		// The exact order matters: the mobile nature first, then the web nature.
		assertArrayEquals(new String[] { "com.solroro.titanium.mobile.nature", "com.aptana.projects.webnature" }, //$NON-NLS-1$ //$NON-NLS-2$
				project.getDescription().getNatureIds());
		// The first argument false keeps the folder's content on disk; only the workspace project
		// is removed.
		project.delete(false, true, new NullProgressMonitor());
	}

	/**
	 * Gathers Text controls depth first without searching inside a Text; index 0 is the location
	 * field and index 1 the project name.
	 */
	private static List<Text> texts(Composite parent)
	{
		List<Text> texts = new ArrayList<Text>();
		for (Control child : parent.getChildren())
		{
			if (child instanceof Text)
			{
				texts.add((Text) child);
			}
			else if (child instanceof Composite)
			{
				texts.addAll(texts((Composite) child));
			}
		}
		return texts;
	}

	@Test
	void anAlloyProjectInTheWorkspaceImportedUnderAnotherNameKeepsTheAlloyNature() throws Exception
	{
		// Moving the folder under the workspace root places the imported location inside the
		// workspace, while the name typed next differs from the folder's name.
		File folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("alloyfolder").toFile(); //$NON-NLS-1$
		Files.move(titaniumProject("alloyfolder", true).toPath(), folder.toPath()); //$NON-NLS-1$
		ImportTitaniumProjectPage page = open(folder);
		texts((Composite) page.getControl()).get(1).setText("AlloyRenamed"); //$NON-NLS-1$
		assertTrue(dialog.getCurrentPage().getWizard().performFinish());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("AlloyRenamed"); //$NON-NLS-1$
		assertTrue(project.isOpen());
		assertEquals("com.solroro.titanium.alloy.core.nature", project.getDescription().getNatureIds()[0]); //$NON-NLS-1$
		// Content is deleted here as well, which removes alloyfolder from the workspace root.
		project.delete(true, true, new NullProgressMonitor());
	}

	@Test
	void anAlloyProjectGetsTheAlloyNatureFirstAndAFolderWithoutTiappIsRefused() throws Exception
	{
		File folder = titaniumProject("AlloyApp", true); //$NON-NLS-1$
		open(folder);
		assertTrue(dialog.getCurrentPage().getWizard().performFinish());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("AlloyApp"); //$NON-NLS-1$
		assertEquals("com.solroro.titanium.alloy.core.nature", project.getDescription().getNatureIds()[0]); //$NON-NLS-1$
		project.delete(false, true, new NullProgressMonitor());
		// Closed here because open() below replaces the field, and the after-each step would then
		// close only the second dialog.
		dialog.close();

		// A fresh empty temp folder has no tiapp.xml, so the page must refuse it.
		ImportTitaniumProjectPage page = open(Files.createTempDirectory("empty").toFile()); //$NON-NLS-1$
		assertFalse(page.isPageComplete());
		assertEquals(Messages.ImportTitaniumProjectPage_MissingTiAppXMLFileErrorMessage, page.getErrorMessage());
	}
}
