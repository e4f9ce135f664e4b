/*
 * Three independent tests, each on its own project. alloyProject runs the alloy command's "new" in
 * a temporary folder and brings that folder in as a project with the Alloy nature. After each
 * test, editors are closed and the project is deleted with its contents. execute first posts a
 * poller that hands the first dialog shell it sees to a check, then runs the command, so the check
 * runs inside the dialog's own event loop. waitFor pumps events until a condition holds or 20 s
 * pass.
 */
package com.solroro.titanium.alloy.ui;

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
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.aptana.index.core.Index;
import com.aptana.index.core.IndexManager;
import com.solroro.titanium.alloy.core.AlloyProjectNature;

/**
 * The Alloy generate dialogs, the indexing of Alloy views, the diagnostic window, each reached as the
 * program joins it: the commands by id, the index participant through the stand-in's index.
 */
class AlloyJobsTest
{
	/**
	 * JUnit makes a new instance for each test, so this starts null and is set only by
	 * alloyProject.
	 */
	private IProject project;

	@AfterEach
	void deleteProject() throws Exception
	{
		// Closes editors without saving, so files opened by a test are released before their
		// project is deleted.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		if (project != null)
		{
			// Deletes the contents on disk as well, here the folder the alloy command wrote.
			project.delete(true, true, new NullProgressMonitor());
		}
	}

	/** A project with the Alloy nature, made by the alloy stand-in's "new". */
	private IProject alloyProject(String name) throws Exception
	{
		// A fresh temporary folder, with a subfolder named after the project.
		File folder = Files.createTempDirectory("alloy").resolve(name).toFile(); //$NON-NLS-1$
		folder.mkdirs();
		// Exit code 0 is required; inheritIO sends the command's output to the test log.
		assertEquals(0, new ProcessBuilder("alloy", "-b", "-n", "new").directory(folder).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		// The project points at the existing folder instead of the workspace default, so what the
		// command wrote becomes the project's content.
		description.setLocation(Path.fromOSString(folder.getAbsolutePath()));
		// The nature is in the description before create, so the project comes in with it.
		description.setNatureIds(new String[] { AlloyProjectNature.ID });
		project.create(description, null);
		project.open(null);
		return project;
	}

	/** Runs the command on the selection; the dialog it opens is handed to the check once it shows. */
	private static void execute(String commandId, Object selected, final Consumer<Shell> check) throws Exception
	{
		final Display display = Display.getCurrent();
		// Posted before the command runs, and run by whichever loop dispatches next, typically the
		// modal dialog's.
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					// JFace windows keep themselves as their shell's data, and the workbench
					// window is excluded, so only a dialog opened by the command matches.
					if (shell.isVisible() && shell.getData() instanceof Window
							&& shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell())
					{
						check.accept(shell);
						return;
					}
				}
				// Retries every 50 ms with no deadline.
				display.timerExec(50, this);
			}
		});
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// Here the snapshot includes the selection variables; the current selection is then set to
		// the given object.
		IEvaluationContext context = handlers.createContextSnapshot(true);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(selected));
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		handlers.executeCommandInContext(new ParameterizedCommand(commands.getCommand(commandId), null), null, context);
	}

	/**
	 * Depth-first, with parents before their children, collecting every match, nested ones too.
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

	private static Button button(Shell shell, String label)
	{
		for (Button button : find(shell, Button.class))
		{
			// Exact match, so labels with a mnemonic marker must be given with it, as
			// IDialogConstants.OK_LABEL is.
			if (label.equals(button.getText()))
			{
				return button;
			}
		}
		return null;
	}

	/**
	 * Sleeps the thread 20 ms when no event is pending; the final assert checks the condition once
	 * more, so a timeout fails here.
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception
	{
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void theControllerDialogRefusesAnEmptyOrTakenNameAndOpensWhatAlloyGenerated() throws Exception
	{
		alloyProject("AlloyGenerate"); //$NON-NLS-1$
		final List<Boolean> okEnabled = new ArrayList<Boolean>();
		// OK is recorded three times: with the empty name, with "index", and with "books"; only
		// the last may enable it.
		execute("com.solroro.titanium.alloy.ui.generateController", project, shell -> { //$NON-NLS-1$
			Text name = find(shell, Text.class).get(0);
			Button ok = button(shell, IDialogConstants.OK_LABEL);
			okEnabled.add(ok.isEnabled());
			name.setText("index"); // made by "alloy new" //$NON-NLS-1$
			okEnabled.add(ok.isEnabled());
			name.setText("books"); //$NON-NLS-1$
			okEnabled.add(ok.isEnabled());
			ok.notifyListeners(SWT.Selection, null);
		});
		// Checked right after execute, so the check ran before the command returned.
		assertEquals(List.of(false, false, true), okEnabled);

		// Generation may end after the command returns, so this waits for the .tss file and three
		// open editors.
		waitFor(() -> project.getFile("app/styles/books.tss").exists() //$NON-NLS-1$
				&& PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences().length == 3);
		assertTrue(project.getFile("app/controllers/books.js").exists()); //$NON-NLS-1$
		assertTrue(project.getFile("app/views/books.xml").exists()); //$NON-NLS-1$
		List<String> opened = new ArrayList<String>();
		for (IEditorReference editor : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getEditorReferences())
		{
			opened.add(editor.getName());
		}
		assertTrue(opened.containsAll(List.of("books.js", "books.xml", "books.tss")), opened.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void indexingAViewRecordsItsIdsAndClasses() throws Exception
	{
		alloyProject("AlloyIndex"); //$NON-NLS-1$
		// The keys are read right after each change with no wait, so the indexing happens within
		// create and setContents.
		Index index = IndexManager.getInstance().getIndex(project);
		project.getFile("app/views/list.xml").create(new ByteArrayInputStream(("<Alloy><Window class=\"container\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<Label id=\"title\" class=\"big\"/><Map id=\"map\" ns=\"Ti.Map\"/></Window></Alloy>") //$NON-NLS-1$
						.getBytes(StandardCharsets.UTF_8)), true, null);
		// an XML file outside app/views is no view
		project.getFile("app/other.xml").create(new ByteArrayInputStream( //$NON-NLS-1$
				"<Alloy><Label id=\"elsewhere\"/></Alloy>".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$

		// Each key is the id, a NUL, then the element's type: "title" on a Label gives
		// "title\0Ti.UI.Label", and ns="Ti.Map" on Map gives "Ti.Map.Map".
		List<String> ids = index.getKeys("alloy.id"); //$NON-NLS-1$
		// the root element takes the file's name as its id
		assertTrue(ids.contains("list\0Ti.UI.Window"), ids.toString()); //$NON-NLS-1$
		assertTrue(ids.contains("title\0Ti.UI.Label"), ids.toString()); //$NON-NLS-1$
		assertTrue(ids.contains("map\0Ti.Map.Map"), ids.toString()); //$NON-NLS-1$
		assertFalse(ids.toString().contains("elsewhere"), ids.toString()); //$NON-NLS-1$
		List<String> classes = index.getKeys("alloy.class"); //$NON-NLS-1$
		assertTrue(classes.contains("container\0Ti.UI.Window"), classes.toString()); //$NON-NLS-1$
		assertTrue(classes.contains("big\0Ti.UI.Label"), classes.toString()); //$NON-NLS-1$

		// changed, the view is indexed again
		project.getFile("app/views/list.xml").setContents(new ByteArrayInputStream( //$NON-NLS-1$
				"<Alloy><Window id=\"main\"/></Alloy>".getBytes(StandardCharsets.UTF_8)), true, false, null); //$NON-NLS-1$
		// After the change the new id is present and the old one gone.
		ids = index.getKeys("alloy.id"); //$NON-NLS-1$
		assertTrue(ids.contains("main\0Ti.UI.Window"), ids.toString()); //$NON-NLS-1$
		assertFalse(ids.contains("title\0Ti.UI.Label"), ids.toString()); //$NON-NLS-1$
		// the view that "alloy new" wrote was indexed when the project came in
		assertTrue(ids.contains("index\0Ti.UI.Window"), ids.toString()); //$NON-NLS-1$
	}

	@Test
	void theDiagnosticWindowShowsTheAlloyVersionTheSDKsAndTheCLI() throws Exception
	{
		// the stand-ins' npm records and the SDK home, as the start script lays them out
		File standins = new File(System.getProperty("titanium.npmStandins")); //$NON-NLS-1$
		// Both packages are installed globally from local folders with --offline; exit code 0 is
		// required.
		assertEquals(0, new ProcessBuilder("npm", "install", "-g", "--offline", "--no-audit", "--no-fund", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				new File(standins, "alloy").getPath(), new File(standins, "titanium").getPath()).inheritIO().start() //$NON-NLS-1$ //$NON-NLS-2$
				.waitFor());
		// The script receives the SDK home folder as its argument.
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$

		final AtomicReference<String> log = new AtomicReference<String>();
		// The log dialog's first Text holds the report; closing the shell lets the command return.
		execute("com.aptana.stubs.diagnosticLog", StructuredSelection.EMPTY, shell -> { //$NON-NLS-1$
			log.set(find(shell, Text.class).get(0).getText());
			shell.close();
		});
		assertNotNull(log.get());
		// Each check ends with "\n", so it matches the whole value on that line.
		assertTrue(log.get().contains("Alloy Version: 1.3.1\n"), log.get()); //$NON-NLS-1$
		assertTrue(log.get().contains("Latest Titanium SDK: "), log.get()); //$NON-NLS-1$
		assertTrue(log.get().contains("Titanium CLI Version: 3.2.0\n"), log.get()); //$NON-NLS-1$
		assertTrue(log.get().contains("Titanium CLI Enabled: true\n"), log.get()); //$NON-NLS-1$
	}
}
