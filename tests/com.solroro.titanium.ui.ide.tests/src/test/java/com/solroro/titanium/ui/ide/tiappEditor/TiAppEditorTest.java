package com.solroro.titanium.ui.ide.tiappEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;

/**
 * Tiapp.xml opens in the form editor with the targets that the SDK and the Android SDK allow enabled; an emptied
 * name is an error until it is filled again; a description typed before a visit to the source page is saved into the
 * manifest; a changed name and SDK, a module added as the latest version and then edited to a version, and a version
 * typed on the source page are saved into tiapp.xml.
 */
class TiAppEditorTest
{
	@BeforeAll
	static void sdkHome() throws Exception
	{
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
		InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile").put("ANDROID_SDK_PATH", //$NON-NLS-1$ //$NON-NLS-2$
				System.getProperty("titanium.androidSDK")); //$NON-NLS-1$
		TitaniumCorePlugin.getDefault().getSDKManager().update(AndroidSDKLocator.class);
	}

	private static <T extends Control> List<T> all(Composite parent, Class<T> type)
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
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, String text)
	{
		for (T control : all(parent, type))
		{
			if (text == null || text.equals(control instanceof Button ? ((Button) control).getText() : ((Text) control)
					.getText()))
			{
				return control;
			}
		}
		return null;
	}

	private static void select(Control control)
	{
		control.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Until it returns true, hands the open dialog of the type to the action; the click that opens it blocks meanwhile.
	 */
	private static void onDialog(Class<?> type, Predicate<Shell> action)
	{
		Display display = Display.getCurrent();
		display.timerExec(200, new Runnable()
		{
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					if (shell.isVisible() && type.isInstance(shell.getData()) && action.test(shell))
					{
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
	}

	@Test
	void savesTheFormTheModulesAndTheSourceIntoTiappAndManifest() throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("TiAppEdit"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		project.getFile("tiapp.xml").create(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<ti:app xmlns:ti=\"http://ti.solroro.example\"><id>com.example.edit</id><name>Before</name>" //$NON-NLS-1$
				+ "<version>1.0.0</version><sdk-version>3.1.3.GA</sdk-version><deployment-targets>" //$NON-NLS-1$
				+ "<target device=\"android\">true</target></deployment-targets></ti:app>\n") //$NON-NLS-1$
				.getBytes(StandardCharsets.UTF_8)), true, null);
		project.getFile("manifest").create( //$NON-NLS-1$
				new ByteArrayInputStream("#desc: undefined\n#type: mobile\n".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
		for (String version : new String[] { "1.0", "2.0" }) //$NON-NLS-1$ //$NON-NLS-2$
		{
			File module = new File(project.getLocation().toFile(), "modules/android/ti.example/" + version); //$NON-NLS-1$
			module.mkdirs();
			Files.writeString(new File(module, "manifest").toPath(), "version: " + version //$NON-NLS-1$ //$NON-NLS-2$
					+ "\nname: Example\nmoduleid: ti.example\nplatform: android\n"); //$NON-NLS-1$
		}

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart part = IDE.openEditor(page, project.getFile("tiapp.xml")); //$NON-NLS-1$
		TiAppEditor editor = (TiAppEditor) part;
		TiAppFormPage form = (TiAppFormPage) editor.findPage(TiAppFormPage.PAGE_ID);
		TiAppXMLSourcePage source = (TiAppXMLSourcePage) editor.findPage("tiapp.xml"); //$NON-NLS-1$
		while (Display.getCurrent().readAndDispatch())
		{
			// lays the form out, so its header shows messages
		}
		assertTrue(find((Composite) form.getDeployTargetsSection().getSection().getClient(), Button.class, "Android") //$NON-NLS-1$
				.isEnabled());

		Composite basic = (Composite) form.getBasicSection().getSection().getClient();
		// a description typed, then a visit to the source page: the save writes it into the manifest
		Control[] fields = basic.getChildren();
		((Text) fields[fields.length - 1]).setText("An app"); // the description //$NON-NLS-1$
		editor.setActivePage("tiapp.xml"); //$NON-NLS-1$
		editor.setActivePage(TiAppFormPage.PAGE_ID);
		assertTrue(editor.isDirty());
		editor.doSave(new NullProgressMonitor());
		assertFalse(editor.isDirty());

		ScrolledForm header = form.getManagedForm().getForm();
		Text name = find(basic, Text.class, "Before"); //$NON-NLS-1$
		name.setText(""); //$NON-NLS-1$
		assertEquals(IMessageProvider.ERROR, header.getMessageType());
		name.setText("After"); //$NON-NLS-1$
		assertEquals(IMessageProvider.NONE, header.getMessageType(), header.getMessage());

		// the source page shows the form's changes, and the form the source's
		editor.setActivePage("tiapp.xml"); //$NON-NLS-1$
		IDocument document = source.getDocumentProvider().getDocument(source.getEditorInput());
		assertTrue(document.get().contains("<name>After</name>"), document.get()); //$NON-NLS-1$
		document.set(document.get().replace("<version>1.0.0</version>", "<version>2.0.0</version>")); //$NON-NLS-1$ //$NON-NLS-2$
		editor.setActivePage(TiAppFormPage.PAGE_ID);
		assertNotNull(find(basic, Text.class, "2.0.0")); //$NON-NLS-1$

		Combo sdk = find((Composite) form.getSDKSection().getSection().getClient(), Combo.class, null);
		sdk.select(sdk.indexOf("3.2.0.GA")); //$NON-NLS-1$
		select(sdk);

		// Add takes the module at its latest version, Edit sets its version
		Composite modules = (Composite) form.getModulesSection().getSection().getClient();
		List<Button> buttons = all(modules, Button.class);
		onDialog(ModuleSelectionDialog.class, shell -> {
			Table list = find(shell, Table.class, null);
			for (int i = 0; i < list.getItemCount(); i++)
			{
				if (list.getItem(i).getText().contains("ti.example")) //$NON-NLS-1$
				{
					list.setSelection(i);
					select(list);
					select(find(shell, Button.class, "OK")); //$NON-NLS-1$
					return true;
				}
			}
			return false;
		});
		select(buttons.get(0));
		Table table = find(modules, Table.class, null);
		assertEquals("*", table.getItem(0).getText(1)); //$NON-NLS-1$
		table.setSelection(0);
		select(table);
		onDialog(ModuleEditDialog.class, shell -> {
			Combo versions = find(shell, Combo.class, null);
			versions.select(versions.indexOf("1.0")); //$NON-NLS-1$
			select(find(shell, Button.class, "OK")); //$NON-NLS-1$
			return true;
		});
		select(buttons.get(1));
		assertEquals("1.0", table.getItem(0).getText(1)); //$NON-NLS-1$

		assertTrue(editor.isDirty());
		editor.doSave(new NullProgressMonitor());
		assertFalse(editor.isDirty());

		String tiapp = Files.readString(project.getFile("tiapp.xml").getLocation().toFile().toPath()); //$NON-NLS-1$
		assertTrue(tiapp.contains("<name>After</name>"), tiapp); //$NON-NLS-1$
		assertTrue(tiapp.contains("<sdk-version>3.2.0.GA</sdk-version>"), tiapp); //$NON-NLS-1$
		assertTrue(tiapp.contains("<version>2.0.0</version>"), tiapp); //$NON-NLS-1$
		assertTrue(tiapp.contains("<module platform=\"android\" version=\"1.0\">ti.example</module>"), tiapp); //$NON-NLS-1$
		String manifest = Files.readString(project.getFile("manifest").getLocation().toFile().toPath()); //$NON-NLS-1$
		assertTrue(manifest.contains("#desc: An app"), manifest); //$NON-NLS-1$
		page.closeEditor(editor, false);
		project.delete(true, new NullProgressMonitor());
	}
}
