package com.solroro.titanium.mobile.ui.android.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;

/**
 * File > Export > Android Package signs the project's APK with the chosen keystore into the chosen folder,
 * through the packager launch and the titanium command line stand-in (the JDK's jarsigner); the Package menu's
 * history then lists that packaging for the selected project, and choosing it packages again; with another project
 * selected, it lists none of it.
 */
class AndroidDistributionTest
{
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
	 * Shows the menu, as the workbench renders it when it opens, until its items pass the test or ten seconds passed.
	 */
	private static List<MenuItem> itemsUntil(Menu menu, Predicate<List<MenuItem>> test) throws InterruptedException
	{
		List<MenuItem> items;
		long deadline = System.currentTimeMillis() + 10000;
		do
		{
			while (Display.getCurrent().readAndDispatch())
			{
				// the selection and the launch history are updated by queued events
			}
			menu.notifyListeners(SWT.Show, new Event());
			items = Arrays.asList(menu.getItems());
			menu.notifyListeners(SWT.Hide, new Event());
			Thread.sleep(100);
		}
		while (!test.test(items) && System.currentTimeMillis() < deadline);
		return items;
	}

	@Test
	void theWizardWritesTheSignedApkAndWantsTheKeystorePassword() throws Exception
	{
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
		InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile").put("ANDROID_SDK_PATH", //$NON-NLS-1$ //$NON-NLS-2$
				System.getProperty("titanium.androidSDK")); //$NON-NLS-1$
		TitaniumCorePlugin.getDefault().getSDKManager().update(AndroidSDKLocator.class);
		String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "Dist", "--id", "com.example.dist", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "android", "--workspace-dir", workspace).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Dist"); //$NON-NLS-1$
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("Dist"); //$NON-NLS-1$
		description.setNatureIds(new String[] { "com.solroro.titanium.mobile.nature" }); //$NON-NLS-1$
		project.create(description, null);
		project.open(null);
		File folder = Files.createTempDirectory("dist").toFile(); //$NON-NLS-1$
		File keystore = new File(folder, "release.jks"); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"secret123", "-keypass", "secret123", "-alias", "release", "-keyalg", "RSA", "-dname", "CN=Test", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
				"-validity", "365").start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$

		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("com.solroro.titanium.mobile.ui.android.distributeWizard").createWizard(); //$NON-NLS-1$
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Composite page = (Composite) wizard.getPages()[0].getControl();
		List<Combo> combos = find(page, Combo.class);
		File out = new File(folder, "out"); //$NON-NLS-1$
		out.mkdirs();
		combos.get(1).setText(out.getPath());
		combos.get(2).setText(keystore.getPath());
		List<Text> texts = find(page, Text.class);
		texts.get(1).setText("release"); //$NON-NLS-1$
		assertFalse(wizard.canFinish());
		texts.get(0).setText("secret123"); //$NON-NLS-1$
		assertTrue(wizard.canFinish(), wizard.getPages()[0].getErrorMessage());
		assertTrue(wizard.performFinish());
		dialog.close();

		File apk = new File(out, "Dist.apk"); //$NON-NLS-1$
		long deadline = System.currentTimeMillis() + 30000;
		while (!apk.isFile() && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		Thread.sleep(500);
		Process verify = new ProcessBuilder("jarsigner", "-verify", apk.getPath()).redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$
		String output = new String(verify.getInputStream().readAllBytes());
		assertEquals(0, verify.waitFor(), output);
		assertTrue(output.contains("jar verified"), output); //$NON-NLS-1$

		ISelectionProvider explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer").getSite().getSelectionProvider(); //$NON-NLS-1$
		explorer.setSelection(new StructuredSelection(project));
		// the main menu's Package menu
		MenuItem packageMenu = null;
		for (MenuItem item : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems())
		{
			packageMenu = item.getText().replace("&", "").equals("Package") ? item : packageMenu; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		Menu menu = packageMenu.getMenu();
		List<MenuItem> items = itemsUntil(menu, list -> list.stream().anyMatch(item -> item.getText().contains("Dist"))); //$NON-NLS-1$
		MenuItem again = items.stream().filter(item -> item.getText().contains("Dist")).findFirst().get(); //$NON-NLS-1$
		assertTrue(items.stream().anyMatch(item -> item.getText().equals("Package...")), items.toString()); //$NON-NLS-1$
		// choosing it packages again
		apk.delete();
		again.notifyListeners(SWT.Selection, new Event());
		deadline = System.currentTimeMillis() + 30000;
		while (!apk.isFile() && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		assertTrue(apk.isFile());

		// the menu is filled anew for the project selected when it opens
		IProject other = ResourcesPlugin.getWorkspace().getRoot().getProject("Other"); //$NON-NLS-1$
		other.create(null);
		other.open(null);
		explorer.setSelection(new StructuredSelection(other));
		items = itemsUntil(menu, list -> list.stream().noneMatch(item -> item.getText().contains("Dist"))); //$NON-NLS-1$
		assertTrue(items.stream().noneMatch(item -> item.getText().contains("Dist")), items.toString()); //$NON-NLS-1$
	}
}
