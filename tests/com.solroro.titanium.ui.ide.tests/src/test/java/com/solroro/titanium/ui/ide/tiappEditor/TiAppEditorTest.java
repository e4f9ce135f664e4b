package com.solroro.titanium.ui.ide.tiappEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J05: tiapp.xml opens in the form editor; a changed name, description and SDK are saved into tiapp.xml and the
 * manifest.
 */
class TiAppEditorTest
{
	@BeforeAll
	static void sdkHome() throws Exception
	{
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, String text)
	{
		for (Control child : parent.getChildren())
		{
			if (type.isInstance(child) && (text == null || text.equals(((Text) child).getText())))
			{
				return type.cast(child);
			}
			T found = child instanceof Composite ? find((Composite) child, type, text) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	@Test
	void savesTheFormIntoTiappAndManifest() throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("TiAppEdit"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		project.getFile("tiapp.xml").create(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<ti:app xmlns:ti=\"http://ti.solroro.example\"><id>com.example.edit</id><name>Before</name>" //$NON-NLS-1$
				+ "<sdk-version>3.1.3.GA</sdk-version><deployment-targets><target device=\"android\">true</target>" //$NON-NLS-1$
				+ "</deployment-targets></ti:app>\n").getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
		project.getFile("manifest").create( //$NON-NLS-1$
				new ByteArrayInputStream("#desc: undefined\n#type: mobile\n".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart part = IDE.openEditor(page, project.getFile("tiapp.xml")); //$NON-NLS-1$
		TiAppEditor editor = (TiAppEditor) part;
		TiAppFormPage form = (TiAppFormPage) editor.findPage(TiAppFormPage.PAGE_ID);
		assertTrue(editor.findPage("tiapp.xml") instanceof TiAppXMLSourcePage); //$NON-NLS-1$

		Composite basic = (Composite) form.getBasicSection().getSection().getClient();
		find(basic, Text.class, "Before").setText("After"); //$NON-NLS-1$ //$NON-NLS-2$
		Control[] fields = basic.getChildren();
		((Text) fields[fields.length - 1]).setText("An app"); // the description //$NON-NLS-1$
		Combo sdk = find((Composite) form.getSDKSection().getSection().getClient(), Combo.class, null);
		sdk.select(sdk.indexOf("3.2.0.GA")); //$NON-NLS-1$
		sdk.notifyListeners(SWT.Selection, null);
		assertTrue(editor.isDirty());
		editor.doSave(new NullProgressMonitor());
		assertFalse(editor.isDirty());

		String tiapp = Files.readString(project.getFile("tiapp.xml").getLocation().toFile().toPath()); //$NON-NLS-1$
		assertTrue(tiapp.contains("<name>After</name>"), tiapp); //$NON-NLS-1$
		assertTrue(tiapp.contains("<sdk-version>3.2.0.GA</sdk-version>"), tiapp); //$NON-NLS-1$
		String manifest = Files.readString(project.getFile("manifest").getLocation().toFile().toPath()); //$NON-NLS-1$
		assertTrue(manifest.contains("#desc: An app"), manifest); //$NON-NLS-1$
		page.closeEditor(editor, false);
		project.delete(true, new NullProgressMonitor());
	}
}
