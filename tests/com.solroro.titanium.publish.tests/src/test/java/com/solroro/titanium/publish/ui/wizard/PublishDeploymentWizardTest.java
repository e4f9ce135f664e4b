package com.solroro.titanium.publish.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.publish.IPublishTarget;
import com.solroro.titanium.publish.PublishManager;
import com.solroro.titanium.publish.TitaniumPublishPlugin;
import com.solroro.titanium.publish.standin.StandInPublishType;

/**
 * The publish wizard (target, Android packaging settings, summary) packages the project and the stand-in
 * provider uploads the package to the stand-in store; with no target registered the target page shows its error.
 * The tests run beside the UI thread (pom.xml), which they reach with syncExec: the Publish menu may be filled at
 * window start while the secure storage, read under the publish plug-in's lock, spins a nested event loop, and a test
 * run on the UI thread from that loop would hold the lock that the publish launch waits for.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PublishDeploymentWizardTest
{
	private static Process service;
	private static Path state;
	private static IProject project;
	private static File folder;
	private static File keystore;
	private static final List<String> dialogs = new CopyOnWriteArrayList<String>();

	/** Closes (and notes) the publish result dialogs, also while they run their own event loop. */
	private static final Runnable closer = new Runnable()
	{
		public void run()
		{
			for (Shell shell : Display.getCurrent().getShells())
			{
				if (shell.getText().startsWith("Publish ")) //$NON-NLS-1$
				{
					dialogs.add(shell.getText());
					shell.close();
				}
			}
			Display.getCurrent().timerExec(100, this);
		}
	};

	@BeforeAll
	static void startTheStoreAndCreateTheProject() throws Exception
	{
		state = Files.createTempDirectory("store"); //$NON-NLS-1$
		service = new ProcessBuilder("python3", System.getProperty("titanium.standin"), "--port", "0", "--state", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				state.toString()).start();
		String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
		System.setProperty(StandInPublishType.PUBLISH_URL_PROPERTY, line.substring(line.indexOf("http")) + "/publish"); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
		InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile").put("ANDROID_SDK_PATH", //$NON-NLS-1$ //$NON-NLS-2$
				System.getProperty("titanium.androidSDK")); //$NON-NLS-1$
		TitaniumCorePlugin.getDefault().getSDKManager().update(AndroidSDKLocator.class);
		String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "Pub", "--id", "com.example.pub", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "android", "--workspace-dir", workspace).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("Pub"); //$NON-NLS-1$
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("Pub"); //$NON-NLS-1$
		description.setNatureIds(new String[] { "com.solroro.titanium.mobile.nature" }); //$NON-NLS-1$
		project.create(description, null);
		project.open(null);
		Display.getDefault().syncExec(() -> Display.getCurrent().timerExec(100, closer));
	}

	@AfterAll
	static void stopTheStore()
	{
		Display.getDefault().syncExec(() -> Display.getCurrent().timerExec(-1, closer));
		service.destroy();
	}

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

	private static WizardDialog open(PublishDeploymentWizard wizard)
	{
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Publishes the project to the Team Store through the wizard, signing with the keystore and this password. */
	private static void publish(String password)
	{
		Display.getDefault().syncExec(() -> {
			PublishDeploymentWizard wizard = new PublishDeploymentWizard(StandInPublishType.ID, "Team Store"); //$NON-NLS-1$
			WizardDialog dialog = open(wizard);
			assertTrue(wizard.getPage("target").isPageComplete()); //$NON-NLS-1$
			dialog.showPage(wizard.getPage("platform")); //$NON-NLS-1$
			Composite page = (Composite) wizard.getPage("platform").getControl(); //$NON-NLS-1$
			List<Combo> combos = find(page, Combo.class);
			combos.get(1).setText(folder.getPath());
			combos.get(2).setText(keystore.getPath());
			List<Text> texts = find(page, Text.class);
			texts.get(1).setText("release"); //$NON-NLS-1$
			texts.get(0).setText(password);
			dialog.showPage(wizard.getPage("summary")); //$NON-NLS-1$
			assertTrue(wizard.canFinish(), wizard.getPage("platform").getErrorMessage()); //$NON-NLS-1$
			assertTrue(wizard.performFinish());
			dialog.close();
		});
	}

	@Test
	@Order(1)
	void withNoTargetTheTargetPageShowsItsError()
	{
		PublishManager manager = TitaniumPublishPlugin.getDefault().getPublishManager();
		for (IPublishTarget target : manager.getPublishTargets(StandInPublishType.ID))
		{
			manager.deletePublishTarget(target);
		}
		Display.getDefault().syncExec(() -> {
			PublishDeploymentWizard wizard = new PublishDeploymentWizard(StandInPublishType.ID, null);
			WizardDialog dialog = open(wizard);
			try
			{
				PublishTargetWizardPage page = (PublishTargetWizardPage) wizard.getPage("target"); //$NON-NLS-1$
				assertFalse(page.isPageComplete());
				page.validate();
				assertEquals(Messages.PublishTargetWizardPage_noPublishTargetError, page.getErrorMessage());
				assertFalse(wizard.canFinish());
			}
			finally
			{
				dialog.close();
			}
		});
	}

	@Test
	@Order(2)
	void publishingUploadsTheAndroidPackageToTheStore() throws Exception
	{
		TitaniumPublishPlugin.getDefault().getPublishManager().addPublishTarget("Team Store", //$NON-NLS-1$
				new HashMap<String, String>(), StandInPublishType.ID);
		folder = Files.createTempDirectory("dist").toFile(); //$NON-NLS-1$
		keystore = new File(folder, "release.jks"); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"secret123", "-keypass", "secret123", "-alias", "release", "-keyalg", "RSA", "-dname", "CN=Test", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
				"-validity", "365").start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$

		publish("secret123"); //$NON-NLS-1$

		File uploaded = state.resolve("publish/Team Store/Pub.apk").toFile(); //$NON-NLS-1$
		long deadline = System.currentTimeMillis() + 60000;
		while (!dialogs.contains("Publish Succeeded") && System.currentTimeMillis() < deadline) //$NON-NLS-1$
		{
			Thread.sleep(100);
		}
		assertEquals(List.of("Publish Succeeded"), dialogs); //$NON-NLS-1$
		assertArrayEquals(Files.readAllBytes(new File(folder, "Pub.apk").toPath()), Files.readAllBytes(uploaded.toPath())); //$NON-NLS-1$
	}

	@Test
	@Order(3)
	void aFailedPackagingPublishesNotTheEarlierPackage() throws Exception
	{
		File uploaded = state.resolve("publish/Team Store/Pub.apk").toFile(); //$NON-NLS-1$
		assertTrue(uploaded.delete());
		dialogs.clear();
		List<ILaunch> earlier = List.of(DebugPlugin.getDefault().getLaunchManager().getLaunches());
		publish("wrong-password"); //$NON-NLS-1$

		// the packaging ends (jarsigner refuses the password), then the publish, if any, follows at once
		long deadline = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < deadline && !List.of(DebugPlugin.getDefault().getLaunchManager().getLaunches())
				.stream().anyMatch(l -> !earlier.contains(l) && l.getProcesses().length > 0 && l.isTerminated()))
		{
			Thread.sleep(100);
		}
		Thread.sleep(5000);
		assertFalse(dialogs.contains("Publish Succeeded"), dialogs.toString()); //$NON-NLS-1$
		assertFalse(uploaded.exists());
	}
}
