package com.solroro.titanium.openshift.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.aptana.preview.ProjectPreviewUtil;
import com.solroro.titanium.deploy.openshift.OpenShiftUserManager;
import com.solroro.titanium.deploy.openshift.RedHatPlugin;
import com.solroro.titanium.deploy.openshift.ui.wizard.RedHatDeployWizardPage;
import com.solroro.titanium.deploy.openshift.ui.wizard.RedHatSignupWizardPage;
import com.solroro.titanium.deploy.openshift.util.OpenShiftDeployUtil;

/**
 * Deploy of a project to OpenShift, through the Deploy command; File > New > OpenShift Project. Both run
 * against the OpenShift broker stand-in and the real git.
 */
class OpenShiftWizardsTest
{
	private static Process broker;
	private static Path state;
	private final OpenShiftUserManager users = RedHatPlugin.getDefault().getUserManager();

	@BeforeAll
	static void startBroker() throws Exception
	{
		state = Files.createTempDirectory("openshift"); //$NON-NLS-1$
		broker = new ProcessBuilder("python3", //$NON-NLS-1$
				Paths.get(System.getProperty("titanium.standin")).resolveSibling("openshift.py").toString(), //$NON-NLS-1$ //$NON-NLS-2$
				"--port", "0", "--state", state.toString()).redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String line = new BufferedReader(new InputStreamReader(broker.getInputStream())).readLine();
		System.setProperty(OpenShiftUserManager.BROKER_URL_PROPERTY, line.substring(line.indexOf("http"))); //$NON-NLS-1$
	}

	@AfterAll
	static void stopBroker()
	{
		broker.destroy();
	}

	@BeforeEach
	void signedOut()
	{
		users.clearSignedInUser();
	}

	@Test
	void deployingSignsUpCreatesAPhpApplicationAndPushesTheProject() throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("site"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		project.getFile("index.php").create(new ByteArrayInputStream("<?php echo 1; ?>".getBytes()), true, null); //$NON-NLS-1$ //$NON-NLS-2$
		List<Boolean> finishEnabled = new ArrayList<Boolean>();

		drive(() -> {
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			EvaluationContext context = new EvaluationContext(handlers.createContextSnapshot(false), project);
			context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(project));
			handlers.executeCommandInContext(ParameterizedCommand.generateCommand(PlatformUI.getWorkbench()
					.getService(ICommandService.class).getCommand("com.aptana.deploy.commands.deploy"), null), //$NON-NLS-1$
					null, context);
		}, onPage(RedHatSignupWizardPage.class, shell -> {
			List<Text> texts = texts(shell);
			texts.get(0).setText("carol"); //$NON-NLS-1$
			texts.get(1).setText("wonder1"); //$NON-NLS-1$
			texts.get(2).setText("wonder1"); //$NON-NLS-1$
			press(shell, "Next"); //$NON-NLS-1$
		}), shell -> {
			// the sign-up's message
			if (!(shell.getData() instanceof MessageDialog))
			{
				return false;
			}
			((MessageDialog) shell.getData()).close();
			return true;
		}, onPage(RedHatSignupWizardPage.class, shell -> {
			// signed up: the sign-in fields hold the new account; a domain is added
			assertEquals("carol", texts(shell).get(3).getText()); //$NON-NLS-1$
			texts(shell).get(5).setText("caroldom"); //$NON-NLS-1$
			press(shell, "Next"); //$NON-NLS-1$
		}), onPage(RedHatDeployWizardPage.class, shell -> {
			Text name = texts(shell).get(0);
			assertEquals("site", name.getText()); //$NON-NLS-1$
			for (String refused : new String[] { "seventeenletters1", "my-site" }) //$NON-NLS-1$ //$NON-NLS-2$
			{
				name.setText(refused);
				finishEnabled.add(button(shell, "Finish").isEnabled()); //$NON-NLS-1$
			}
			name.setText("site"); //$NON-NLS-1$
			press(shell, "Finish"); //$NON-NLS-1$
		}));

		assertEquals(List.of(false, false), finishEnabled);
		assertEquals("index.php", git("--git-dir", state.resolve("openshift/git/caroldom/site.git").toString(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"ls-tree", "--name-only", "master", "index.php")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(Files.readString(state.resolve("openshift/broker.json")).contains("\"php-5.3\"")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("http://site-caroldom.rhcloud.com", OpenShiftDeployUtil.getProjectRemoteServerUrl(project)); //$NON-NLS-1$
		assertEquals("site", ProjectPreviewUtil.getServerConfiguration(project).getName()); //$NON-NLS-1$
		project.delete(true, new NullProgressMonitor());
	}

	@Test
	void newOpenShiftProjectIsClonedFromANewApplication() throws Exception
	{
		assertTrue(users.signup("dave", "wonder2").isOK()); //$NON-NLS-1$ //$NON-NLS-2$
		// a wrong password creates no domain
		assertFalse(users.createDomain("dave", "wonder3", "davedom").isOK()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(users.createDomain("dave", "wonder2", "davedom").isOK()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(users.login("dave", "wonder2").isOK()); //$NON-NLS-1$ //$NON-NLS-2$

		drive(() -> {
			INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
					.findWizard("com.solroro.titanium.openshift.wizard.newRedHatProject").createWizard(); //$NON-NLS-1$
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).open();
		}, onPage(WizardNewRedHatProjectCreationPage.class, shell -> {
			// the remembered user is signed in and the sign-up page passed
			texts(shell).get(0).setText("shop"); //$NON-NLS-1$
			press(shell, "Finish"); //$NON-NLS-1$
		}));

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("shop"); //$NON-NLS-1$
		assertTrue(project.isOpen());
		assertEquals("file://" + state.resolve("openshift/git/davedom/shop.git"), //$NON-NLS-1$ //$NON-NLS-2$
				git("-C", project.getLocation().toOSString(), "remote", "get-url", "origin")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("http://shop-davedom.rhcloud.com", OpenShiftDeployUtil.getProjectRemoteServerUrl(project)); //$NON-NLS-1$
		project.delete(true, new NullProgressMonitor());
	}

	/** A step that acts on the wizard once it shows a page of this type and is not busy. */
	private static Predicate<Shell> onPage(Class<?> pageType, java.util.function.Consumer<Shell> action)
	{
		return shell -> {
			if (!(shell.getData() instanceof WizardDialog)
					|| !pageType.isInstance(((WizardDialog) shell.getData()).getCurrentPage())
					|| shell.getCursor() != null)
			{
				return false;
			}
			action.accept(shell);
			return true;
		};
	}

	/**
	 * Runs the trigger, which opens a dialog and returns once it is closed; meanwhile each step in turn acts, from a
	 * timer, on the first shell it can act on. Past the deadline, the open dialogs are closed.
	 */
	@SafeVarargs
	private static void drive(ThrowingRunnable trigger, Predicate<Shell>... steps) throws Exception
	{
		Display display = Display.getCurrent();
		LinkedList<Predicate<Shell>> queue = new LinkedList<Predicate<Shell>>(List.of(steps));
		long deadline = System.currentTimeMillis() + 60000;
		boolean[] done = new boolean[1];
		Runnable tick = new Runnable()
		{
			public void run()
			{
				if (done[0])
				{
					return;
				}
				display.timerExec(200, this);
				if (System.currentTimeMillis() > deadline)
				{
					for (Shell shell : display.getShells())
					{
						if (shell.getData() instanceof Dialog)
						{
							shell.dispose();
						}
					}
					return;
				}
				// the step leaves the queue while it acts, so the next one can act on what it opens
				Predicate<Shell> step = queue.poll();
				if (step == null)
				{
					return;
				}
				for (Shell shell : display.getShells())
				{
					if (shell.isVisible() && step.test(shell))
					{
						return;
					}
				}
				queue.addFirst(step);
			}
		};
		display.timerExec(500, tick);
		try
		{
			trigger.run();
		}
		finally
		{
			done[0] = true;
		}
		assertTrue(queue.isEmpty(), queue.size() + " steps left"); //$NON-NLS-1$
	}

	private interface ThrowingRunnable
	{
		void run() throws Exception;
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

	/** The text fields of the page the wizard shows. */
	private static List<Text> texts(Shell shell)
	{
		return find((Composite) ((WizardDialog) shell.getData()).getCurrentPage().getControl(), Text.class);
	}

	private static Button button(Shell shell, String label)
	{
		return find(shell, Button.class).stream().filter(b -> b.getText().contains(label)).findFirst().get();
	}

	private static void press(Shell shell, String label)
	{
		Button button = button(shell, label);
		assertTrue(button.isEnabled(), label);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static String git(String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(List.of("git")); //$NON-NLS-1$
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		process.waitFor();
		return out;
	}
}
