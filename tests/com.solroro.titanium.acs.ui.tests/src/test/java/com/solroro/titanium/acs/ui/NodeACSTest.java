/*
 * Runs five tests, in order, on one Node.ACS project named by NAME. Before any of them, two helper
 * HTTP services are started as python3 processes: an account service and a Node.ACS cloud that
 * keeps its state in nodeacs.json under cloudState. Their URLs are set as system properties and a
 * user signs up. Each test builds on the one before: create, run locally, add a method and CNAME,
 * deploy and unpublish, then log in at startup and delete. Dialogs are answered by answer(), which
 * polls for a shell by title on UI timers. spinUntil pumps the event loop so those timers and the
 * jobs run, and apps()/app() re-read the cloud's state file for the checks.
 */
package com.solroro.titanium.acs.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.aptana.core.util.SocketUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.solroro.titanium.acs.core.INodeACSConstants;
import com.solroro.titanium.acs.core.NodeACSNature;
import com.solroro.titanium.core.DevPurpose;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumUserManager;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;

/**
 * The Node.ACS jobs as a user runs them, one after the other on one service project, against the account and
 * Node.ACS cloud stand-ins (through the acs stand-in on the PATH).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NodeACSTest
{
	private static final String USER = "dev@example.org"; //$NON-NLS-1$
	private static final String PASSWORD = "secret1"; //$NON-NLS-1$
	/**
	 * NAME is both the workspace project name and the key of the app under "apps" in the cloud's
	 * nodeacs.json.
	 */
	private static final String NAME = "svcone"; //$NON-NLS-1$

	private static Process accounts;
	private static Process cloud;
	/**
	 * Passed to the cloud process as --state; apps() reads nodeacs.json from this folder on every
	 * call.
	 */
	private static Path cloudState;

	@BeforeAll
	static void startStandInsAndSignUp() throws Exception
	{
		// The property names the account service script; the cloud script nodeacs.py is taken from
		// the same folder.
		File standin = new File(System.getProperty("titanium.standin")); //$NON-NLS-1$
		accounts = new ProcessBuilder("python3", standin.getPath(), "--port", "0", "--state", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				Files.createTempDirectory("accounts").toString()).start(); //$NON-NLS-1$
		// url() blocks until the account process prints its first line, so its URL exists before
		// the cloud process is given it through --accounts.
		String accountsUrl = url(accounts);
		cloudState = Files.createTempDirectory("nodeacs"); //$NON-NLS-1$
		cloud = new ProcessBuilder("python3", new File(standin.getParentFile(), "nodeacs.py").getPath(), "--port", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"--state", cloudState.toString(), "--accounts", accountsUrl).start(); //$NON-NLS-1$ //$NON-NLS-2$
		// Both URLs go into system properties before any plugin call below, so the sign-up and
		// later commands use these processes.
		System.setProperty(TitaniumUserManager.ACCOUNT_SERVICE_URL_PROPERTY, accountsUrl);
		System.setProperty(INodeACSConstants.NODE_ACS_HOST_URL_PROPERTY, url(cloud));
		// Signs up with the first DevPurpose constant.
		TitaniumCorePlugin.getDefault().getUserManager().signup(USER, PASSWORD, "Dev", "Eloper", DevPurpose.values()[0]); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@AfterAll
	static void stopStandIns()
	{
		cloud.destroy();
		accounts.destroy();
	}

	/**
	 * Order 1: later tests use the project, the nature and the app registered here.
	 */
	@Test
	@Order(1)
	void newProjectWizardWritesTheServiceAndAddsTheNature() throws Exception
	{
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.aptana.ui.wizards.NewNodeJSProject").createWizard(); //$NON-NLS-1$
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(shell(), wizard);
		// Without this, open() would run its own event loop until the dialog closed and the test
		// thread would never reach the next line.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try
		{
			WizardNewProjectCreationPage page = (WizardNewProjectCreationPage) wizard.getPage("basicNewProjectPage"); //$NON-NLS-1$
			dialog.showPage(page);
			// The first Text found depth-first under the page is taken as the project name field.
			text((Composite) page.getControl()).setText(NAME);
			assertTrue(page.isPageComplete());
			// performFinish is called directly instead of pressing Finish, and the dialog is
			// closed in finally even when an assertion throws.
			assertTrue(wizard.performFinish());
		}
		finally
		{
			dialog.close();
		}

		IProject project = project();
		assertTrue(project.hasNature(NodeACSNature.ID));
		assertTrue(project.getFile("controllers/services.js").exists()); //$NON-NLS-1$
		assertEquals("app.js", ((Map<?, ?>) JSON.parse(read(project.getFile("package.json").getContents()))).get("main")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Reading the cloud's state file shows that creating the project also registered an app
		// under NAME.
		assertTrue(apps().containsKey(NAME));
	}

	@Test
	@Order(2)
	void localServerLaunchServesOnItsPortUntilTerminated() throws Exception
	{
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy configuration = manager.getLaunchConfigurationType(
				INodeACSConstants.ID_ACCS_RUN_LOCAL_LAUNCH_CONFIGURATION_TYPE).newInstance(null, NAME);
		configuration.setAttribute(TitaniumLaunchConfigurationUtil.ATTR_PROJECT_NAME, NAME);
		// The free port is chosen here and stored in the configuration, so the test knows which
		// URL the server should answer on.
		int port = SocketUtil.findFreePort(InetAddress.getLoopbackAddress());
		configuration.setAttribute(INodeACSConstants.ATTR_PORT, port);
		ILaunch launch = configuration.launch(ILaunchManager.RUN_MODE, null);
		String local = "http://127.0.0.1:" + port + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		// get() gives null while the connection is refused, so this waits, for up to 60 s, until
		// the server is up.
		spinUntil(() -> get(local) != null, "the local server answers"); //$NON-NLS-1$
		assertEquals("Welcome to " + NAME, get(local)); //$NON-NLS-1$

		launch.terminate();
		// After terminate the URL must stop answering; get() maps any IOException, an error status
		// included, to null.
		spinUntil(() -> get(local) == null, "the local server stops"); //$NON-NLS-1$
	}

	@Test
	@Order(3)
	void commandsAddAMethodAndSetTheCNameWithoutProtocol() throws Exception
	{
		// Registered before execute because the command opens a modal dialog whose own event loop
		// runs the polling timer; execute returns only after the handler acts.
		answer("New Node.ACS Method", shell -> { //$NON-NLS-1$
			text(shell).setText("greet"); //$NON-NLS-1$
			press(shell, "OK"); //$NON-NLS-1$
		});
		execute("com.solroro.titanium.acs.ui.commands.newService"); //$NON-NLS-1$
		assertTrue(read(project().getFile("controllers/services.js").getContents()).contains("exports.greet")); //$NON-NLS-1$ //$NON-NLS-2$

		boolean[] refused = new boolean[1];
		answer("Set CNAME", shell -> { //$NON-NLS-1$
			text(shell).setText("http://api.example.org"); //$NON-NLS-1$
			refused[0] = !button(shell, "OK").isEnabled(); //$NON-NLS-1$
			text(shell).setText("api.example.org"); //$NON-NLS-1$
			press(shell, "OK"); //$NON-NLS-1$
		});
		execute("com.solroro.titanium.acs.ui.commands.setCName"); //$NON-NLS-1$
		assertTrue(refused[0]);
		// The cloud stores the CNAME without its protocol.
		assertEquals("api.example.org", app().get("cname")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	@Order(4)
	void deployPublishesOverwritesOnRequestAndUnpublishes() throws Exception
	{
		// The deploy runs on past execute, so the wait below covers both the new url in the
		// cloud's state and the closing of the published dialog.
		answer("Node.ACS Service Published", shell -> press(shell, "OK")); //$NON-NLS-1$ //$NON-NLS-2$
		execute("com.aptana.deploy.commands.deploy"); //$NON-NLS-1$
		spinUntil(() -> !String.valueOf(app().get("url")).isEmpty() && shellTitled("Node.ACS Service Published") == null, "the service is published"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String published = (String) app().get("url"); //$NON-NLS-1$
		// The method added in test 3 answers at the published URL plus "/greet".
		assertEquals("greet", get(published + "/greet")); //$NON-NLS-1$ //$NON-NLS-2$

		// the same version again: the user is asked, and overwrites it
		boolean[] asked = new boolean[1];
		// The second published dialog is awaited only once the Version Exists shell is found, just
		// before Overwrite is pressed.
		answer("Version Exists", shell -> { //$NON-NLS-1$
			asked[0] = true;
			answer("Node.ACS Service Published", published2 -> press(published2, "OK")); //$NON-NLS-1$ //$NON-NLS-2$
			press(shell, "Overwrite"); //$NON-NLS-1$
		});
		execute("com.aptana.deploy.commands.deploy"); //$NON-NLS-1$
		// Waits for the question, for the second published dialog to close, and for the URL to
		// still answer.
		spinUntil(() -> asked[0] && shellTitled("Node.ACS Service Published") == null && get(published) != null, "the overwrite"); //$NON-NLS-1$ //$NON-NLS-2$

		answer("Service Unpublished", shell -> press(shell, "OK")); //$NON-NLS-1$ //$NON-NLS-2$
		execute("com.solroro.titanium.acs.ui.commands.unpublish"); //$NON-NLS-1$
		// Unpublishing empties the app's url; the old URL then no longer answers, so get() gives
		// null.
		spinUntil(() -> String.valueOf(app().get("url")).isEmpty(), "the service is unpublished"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(null, get(published));
	}

	@Test
	@Order(5)
	void startupLogsInWithTheKeptPasswordAndDeletingAsksToRemoveTheService() throws Exception
	{
		// Deleting session.json first means its reappearance shows that startup logged in.
		File session = new File(System.getenv("ACS_STATE"), "session.json"); //$NON-NLS-1$ //$NON-NLS-2$
		session.delete();
		// Runs earlyStartup on each startup extension contributed by this plugin only.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				"org.eclipse.ui.startup")) //$NON-NLS-1$
		{
			if (element.getContributor().getName().equals(ACSUIPlugin.PLUGIN_ID))
			{
				((IStartup) element.createExecutableExtension("class")).earlyStartup(); //$NON-NLS-1$
			}
		}
		spinUntil(session::exists, "acs login"); //$NON-NLS-1$
		assertTrue(read(Files.newInputStream(session.toPath())).contains(USER));
		assertEquals(PASSWORD, TitaniumUserManager.getKeptPassword(USER));

		// The removal is asserted right after delete returns, so the question and the removal both
		// happen inside that call.
		answer("Remove Node.ACS Service", shell -> press(shell, "Yes")); //$NON-NLS-1$ //$NON-NLS-2$
		project().delete(false, true, null);
		assertFalse(apps().containsKey(NAME));
	}

	/**
	 * A handle by name; the project exists only after test 1.
	 */
	private static IProject project()
	{
		return ResourcesPlugin.getWorkspace().getRoot().getProject(NAME);
	}

	/**
	 * Reads the file afresh each time, so every check sees the cloud's current state; the
	 * IOException is rethrown unchecked so this can be used inside BooleanSupplier lambdas.
	 */
	private static Map<?, ?> apps()
	{
		try
		{
			return (Map<?, ?>) ((Map<?, ?>) JSON.parse(read(Files.newInputStream(cloudState.resolve("nodeacs.json"))))) //$NON-NLS-1$
					.get("apps"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null when no app is registered under NAME.
	 */
	private static Map<?, ?> app()
	{
		return (Map<?, ?>) apps().get(NAME);
	}

	/**
	 * The snapshot is taken without the selection variables, then the project is set as the
	 * current selection so the handler acts on it.
	 */
	private static void execute(String commandId) throws Exception
	{
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		IEvaluationContext context = handlers.createContextSnapshot(false);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(project()));
		handlers.executeCommandInContext(new ParameterizedCommand(commands.getCommand(commandId), null), null, context);
	}

	/** Once a shell of this title is open, acts on it. */
	private static void answer(String title, Consumer<Shell> action)
	{
		// Polls every 100 ms on the UI thread with no deadline and acts once, on the first
		// matching shell; timers fire only while something dispatches events, here spinUntil or a
		// dialog's loop.
		Display.getCurrent().timerExec(100, new Runnable()
		{
			public void run()
			{
				Shell shell = shellTitled(title);
				if (shell == null)
				{
					Display.getCurrent().timerExec(100, this);
					return;
				}
				action.accept(shell);
			}
		});
	}

	/**
	 * Exact title match among visible, undisposed shells, first in getShells order; null when none
	 * matches.
	 */
	private static Shell shellTitled(String title)
	{
		for (Shell shell : Display.getCurrent().getShells())
		{
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText()))
			{
				return shell;
			}
		}
		return null;
	}

	private static Shell shell()
	{
		// The wizard's parent is the active window's shell, or a new Shell when no workbench
		// window is active.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null ? new Shell() : PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Depth-first, the first Text wins; null when the tree holds none.
	 */
	private static Text text(Composite parent)
	{
		for (Control child : parent.getChildren())
		{
			Control found = child instanceof Text ? child : child instanceof Composite ? text((Composite) child) : null;
			if (found != null)
			{
				return (Text) found;
			}
		}
		return null;
	}

	private static Button button(Composite parent, String label)
	{
		for (Control child : parent.getChildren())
		{
			// Mnemonic markers are removed before comparing, so a button labelled "&OK" matches
			// "OK".
			if (child instanceof Button && label.equals(((Button) child).getText().replace("&", ""))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				return (Button) child;
			}
			Button found = child instanceof Composite ? button((Composite) child, label) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * Fires the Selection listeners directly instead of clicking; a missing button fails with the
	 * label as message.
	 */
	private static void press(Shell shell, String label)
	{
		Button button = button(shell, label);
		assertNotNull(button, label);
		button.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Must run on the UI thread, because Display.getCurrent is null elsewhere; fails after 60 s.
	 */
	private static void spinUntil(BooleanSupplier condition, String what)
	{
		Display display = Display.getCurrent();
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
			{
				fail("timed out waiting for " + what); //$NON-NLS-1$
			}
			if (!display.readAndDispatch())
			{
				// When no event is pending, an empty 50 ms timer makes sleep() return, so the
				// condition is checked again even if nothing else happens.
				display.timerExec(50, () -> {
				});
				display.sleep();
			}
		}
	}

	/** The body of a GET, or null when nothing answers. */
	private static String get(String url)
	{
		try
		{
			return read(new URL(url).openStream());
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Closes the stream and decodes the whole body as UTF-8.
	 */
	private static String read(InputStream stream) throws IOException
	{
		try (InputStream in = stream)
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String url(Process process) throws IOException
	{
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		return line.substring(line.indexOf("http")); //$NON-NLS-1$
	}
}
