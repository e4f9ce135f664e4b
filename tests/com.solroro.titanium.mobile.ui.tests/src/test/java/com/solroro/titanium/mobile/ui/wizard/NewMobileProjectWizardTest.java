/*
 * Runs the plug-in's new-project wizard end to end. Before all tests, a bash script named by a
 * system property prepares the SDK home folder that an environment variable points at. Before each
 * test, the wizard is opened without blocking. The test waits for the template page to list a
 * template, then jumps to the project creation page. The fill helper types the name and app id and
 * sets the platform check boxes. One test finishes the wizard and inspects the created project,
 * its tiapp.xml, manifest and open editors. The other walks the page's validation messages.
 */
package com.solroro.titanium.mobile.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.aptana.projects.wizards.ProjectTemplateSelectionPage;

/**
 * File > New > Titanium Mobile Project, through the wizard registered by the plug-in and the titanium command
 * line stand-in.
 */
class NewMobileProjectWizardTest
{
	/**
	 * Set in openWizard before each test and closed after it, if still open.
	 */
	private WizardDialog dialog;
	/**
	 * The creation page that fill writes to and whose completeness and error message the tests
	 * check.
	 */
	private NewMobileProjectCreationPage page;

	/**
	 * A non-zero exit from the script fails every test in the class before any wizard opens.
	 */
	@BeforeAll
	static void sdkHome() throws Exception
	{
		// the stand-in SDK home that TITANIUM_SDK_HOME names, with two SDKs
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
	}

	/**
	 * The wizard is looked up by its registry id and initialised with an empty selection, as the
	 * workbench would do for File > New.
	 */
	@BeforeEach
	void openWizard() throws Exception
	{
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.solroro.titanium.mobile.ui.wizard.newMobileProject").createWizard(); //$NON-NLS-1$
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		page = (NewMobileProjectCreationPage) wizard.getPage("newMobileProjectPage"); //$NON-NLS-1$
		// the plug-in adds its default template from the UI thread once it starts
		ProjectTemplateSelectionPage templates = (ProjectTemplateSelectionPage) wizard.getPage("templateSelectionPage"); //$NON-NLS-1$
		Table shown = (Table) templates.getControl();
		// Events are pumped for up to 10 s. readAndDispatch returns false when nothing is queued,
		// and the 20 ms sleep then keeps the loop from spinning.
		long deadline = System.currentTimeMillis() + 10000;
		while (shown.getItemCount() == 0 && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		// the first page lists the template although it was shown before the plug-in added it
		assertTrue(shown.getItemCount() > 0);
		// showPage jumps straight to the creation page, passing over the template page.
		dialog.showPage(page);
	}

	@AfterEach
	void closeWizard()
	{
		// Finishing closes the dialog and nulls its shell, so only a dialog left open is closed
		// here.
		if (dialog.getShell() != null)
		{
			dialog.close();
		}
	}

	/**
	 * Walks the tree depth first and adds each match before its descendants, so the list order
	 * follows the widget tree. fill relies on that order for its text indexes.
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

	/** Name, app id; then the platform boxes left ticked are those named. */
	private void fill(String name, String appId, String... platforms)
	{
		// Index 0 is taken as the project name and index 2 as the app id; index 1 is left as it
		// is.
		List<Text> texts = find((Composite) page.getControl(), Text.class);
		texts.get(0).setText(name);
		texts.get(2).setText(appId);
		for (Button button : find((Composite) page.getControl(), Button.class))
		{
			// Only check boxes whose parent is a Group are treated as platform boxes, so other
			// check boxes on the page keep their state.
			if ((button.getStyle() & SWT.CHECK) != 0 && button.getParent() instanceof org.eclipse.swt.widgets.Group)
			{
				// Each platform box is ticked when its label is among the names given. With no
				// names, every platform box is cleared.
				button.setSelection(List.of(platforms).contains(button.getText()));
				// The event is sent because setSelection alone does not make the page revalidate.
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	@Test
	void finishingCreatesTheProjectWithItsTiappAndOpensAppJs() throws Exception
	{
		fill("HelloTi", "com.example.hello", "iPhone", "Android"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The page's error message is the failure text, so an unexpected validation error is
		// shown.
		assertTrue(page.isPageComplete(), page.getErrorMessage());
		// The Finish button is matched by a label containing "Finish", which also covers a label
		// with a mnemonic.
		Button finish = find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().contains("Finish")) //$NON-NLS-1$
				.findFirst().get();
		finish.notifyListeners(SWT.Selection, new Event());

		// The checks below run right after the event, so they rely on finishing having created the
		// project before the listener returned.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("HelloTi"); //$NON-NLS-1$
		assertTrue(project.exists());
		assertTrue(project.hasNature("com.solroro.titanium.mobile.nature")); //$NON-NLS-1$
		Document tiapp = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(project.getFile("tiapp.xml").getLocation().toFile()); //$NON-NLS-1$
		XPath xpath = XPathFactory.newInstance().newXPath();
		assertEquals("com.example.hello", xpath.evaluate("/*/id", tiapp)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("HelloTi", xpath.evaluate("/*/name", tiapp)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(System.getProperty("user.name"), xpath.evaluate("/*/publisher", tiapp)); //$NON-NLS-1$ //$NON-NLS-2$
		// Only presence is checked for guid and sdk-version, since their values are not fixed by
		// the test.
		assertFalse(xpath.evaluate("/*/guid", tiapp).isEmpty()); //$NON-NLS-1$
		assertFalse(xpath.evaluate("/*/sdk-version", tiapp).isEmpty()); //$NON-NLS-1$
		// evaluate returns the target element's text. iPhone and Android were ticked, so their
		// targets read "true"; iPad was not, so it reads "false".
		assertEquals("true", xpath.evaluate("/*/deployment-targets/target[@device='iphone']", tiapp)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("true", xpath.evaluate("/*/deployment-targets/target[@device='android']", tiapp)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("false", xpath.evaluate("/*/deployment-targets/target[@device='ipad']", tiapp)); //$NON-NLS-1$ //$NON-NLS-2$
		String manifest = Files.readString(project.getFile("manifest").getLocation().toFile().toPath(), //$NON-NLS-1$
				StandardCharsets.UTF_8);
		assertTrue(manifest.contains("#appid: com.example.hello"), manifest); //$NON-NLS-1$
		assertTrue(project.getFile("LICENSE.txt").exists()); //$NON-NLS-1$
		// The flag is OR-ed over every open editor, so one editor named app.js anywhere on the
		// active page is enough.
		boolean appJsOpen = false;
		for (IEditorReference editor : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getEditorReferences())
		{
			appJsOpen |= "app.js".equals(editor.getName()); //$NON-NLS-1$
		}
		assertTrue(appJsOpen);
		// Deleting the project with its contents lets a later run create HelloTi again.
		project.delete(true, new NullProgressMonitor());
	}

	@Test
	void theAppIdAndTargetsAreCheckedOnThePage()
	{
		// Each fill call resets every field and box, so each step checks one rule alone. Here an
		// empty app id leaves the page incomplete with some message.
		fill("Rules", "", "Android"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertFalse(page.isPageComplete());
		assertNotNull(page.getErrorMessage());
		// An app id whose first segment starts with a digit gives the format error.
		fill("Rules", "1example.app", "Android"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(ProjectWizardMessages.BasicProjectCreationPage_appIdFormatError, page.getErrorMessage());
		// A segment that is the word class gives a message naming that word.
		fill("Rules", "com.example.class", "Android"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(page.getErrorMessage().contains("class")); //$NON-NLS-1$
		// No platform names are given, so every platform box is cleared and the no-target error is
		// shown.
		fill("Rules", "com.example.rules"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(ProjectWizardMessages.NewMobileProjectCreationPage_noTargetPlatformError, page.getErrorMessage());
		fill("Rules", "com.example.rules", "Android"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(page.isPageComplete(), page.getErrorMessage());
	}
}
