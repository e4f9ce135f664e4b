/*
 * Imports an existing project directory on disk into the workspace. A single page collects the
 * location and name, and performFinish saves the location in this wizard's dialog settings
 * section. It then runs a WorkspaceModifyOperation in the wizard container with progress and
 * cancel enabled. The operation picks natures and builders from the project's detected type or
 * from module marker files, then creates and opens the project. It adds the alloy nature when it
 * applies, renames the project if needed, lets matching platform configurators post-process it,
 * marks its build folder derived and sends an analytics event. Any failure comes back wrapped in
 * InvocationTargetException and is shown in an error dialog.
 */
package com.solroro.titanium.ui.ide.wizard;

import com.solroro.titanium.alloy.core.AlloyProjectNature;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.platform.IPlatformTypeConfigurator;
import com.solroro.titanium.core.platform.PlatformConfiguratorManager;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.solroro.titanium.usage.TitaniumFeatureEvent;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ResourceUtil;
import com.aptana.usage.StudioAnalytics;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class ImportWizard extends Wizard implements IImportWizard
{
	/**
	 * Key under which performFinish stores the last chosen location in this wizard's dialog
	 * settings section.
	 */
	protected static final String LAST_IMPORT_PATH = "LAST_IMPORT_PATH";

	/**
	 * Created in addPages and read in performFinish, so performFinish relies on addPages having
	 * run first.
	 */
	private ImportTitaniumProjectPage mainPage;

	public ImportWizard()
	{
		// Needed because performFinish runs the import through getContainer().run with fork and
		// cancel enabled, which reports progress in the wizard.
		setNeedsProgressMonitor(true);

		// Create a new section in the TitaniumUIIDEPlugin dialog settings.
		IDialogSettings dialogSettings = TitaniumUIIDEPlugin.getDefault().getDialogSettings();
		IDialogSettings section = dialogSettings.getSection("TitaniumProjectImportWizard"); //$NON-NLS-1$
		// The section is created only on first use and reused afterwards, so values stored under
		// LAST_IMPORT_PATH persist between wizard runs.
		if (section == null)
		{
			section = dialogSettings.addNewSection("TitaniumProjectImportWizard"); //$NON-NLS-1$
		}
		setDialogSettings(section);
	}

	/**
	 * Only sets the window title and banner image; the workbench and selection are not used.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		setWindowTitle(Messages.ImportWizard_Title);
		setDefaultPageImageDescriptor(IDEWorkbenchPlugin.getIDEImageDescriptor("wizban/importproj_wiz.png")); //$NON-NLS-1$
	}

	@Override
	public void addPages()
	{
		super.addPages();
		mainPage = new ImportTitaniumProjectPage();
		addPage(mainPage);
	}

	/**
	 * Returns true only when the operation completes; cancel or error returns false, which keeps
	 * the wizard open.
	 */
	public boolean performFinish()
	{
		// Both values are read here, before the operation starts, and captured as finals by the
		// anonymous operation below.
		final String location = mainPage.getProjectLocation();
		final String name = mainPage.getProjectName();

		// Save widget values
		getDialogSettings().put(LAST_IMPORT_PATH, location);

		// WorkspaceModifyOperation runs execute as one workspace operation, so the create, open,
		// move and description changes are batched.
		WorkspaceModifyOperation runnable = new WorkspaceModifyOperation()
		{
			protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
				InterruptedException
			{
				// Of the 100 ticks, create takes 30 and open takes 70.
				SubMonitor sub = SubMonitor.convert(monitor, 100);

				IPath path = Path.fromOSString(location);

				// Built from the directory, not from a workspace project, so the type can be read
				// before any project exists.
				TitaniumProject tiProj = new TitaniumProject(path.toFile());

				List<String> builders = new ArrayList<String>();
				List<String> natures = new ArrayList<String>();

				String type = tiProj.getType();
				// With no type, module marker files decide. timodule.xml with build.xml adds the
				// java builder, java nature and module nature. timodule.xml alone adds only the
				// module nature. module.xcconfig without timodule.xml also adds the module nature.
				if (type == null)
				{
					// See if we're dealing with modules
					File moduleFile = path.append("timodule.xml").toFile(); //$NON-NLS-1$
					File moduleXCConfigFile = path.append("module.xcconfig").toFile(); //$NON-NLS-1$
					if (moduleFile.exists())
					{
						boolean isAndroid = path.append("build.xml").toFile().exists(); //$NON-NLS-1$
						if (isAndroid)
						{
							builders.add("org.eclipse.jdt.core.javabuilder"); //$NON-NLS-1$
							natures.add("org.eclipse.jdt.core.javanature"); //$NON-NLS-1$
						}
						natures.add("com.solroro.titanium.mobile.module.nature"); //$NON-NLS-1$
					}
					else if (moduleXCConfigFile.exists())
					{
						natures.add("com.solroro.titanium.mobile.module.nature"); //$NON-NLS-1$
					}
				}
				else if ("ipad".equals(type))
				{ //$NON-NLS-1$
					// The "ipad" type is mapped straight to the mobile nature without asking a
					// configurator.
					natures.add("com.solroro.titanium.mobile.nature"); //$NON-NLS-1$
				}
				else
				{
					// An unregistered type yields no configurator, and then no nature is added.
					IPlatformTypeConfigurator typeConfigurator = getPlatformConfiguratorManager()
						.getPlatformConfiguratorByType(type);
					if (typeConfigurator != null)
					{
						natures.add(typeConfigurator.getProjectNatureId());
					}
				}

				// An empty nature list only logs a warning; the import still goes on with the web
				// nature and builders.
				if (natures.isEmpty())
				{
					IdeLog.logWarning(TitaniumUIIDEPlugin.getDefault(),
						"Could not detect the type of the imported Titanium project");
				}

				// add the web nature
				natures.add("com.aptana.projects.webnature"); //$NON-NLS-1$

				// These builders are added to every import and come after the java builder when it
				// is present, since the list keeps insertion order.
				builders.add("com.solroro.titanium.core.builder"); //$NON-NLS-1$
				builders.add("com.aptana.ide.core.unifiedBuilder"); //$NON-NLS-1$
				IProjectDescription description = ResourceUtil.getProjectDescription(path,
					natures.toArray(new String[natures.size()]), builders.toArray(new String[builders.size()]));
				String projectName = name;
				// With no location in the description, the project is first created under the
				// directory's last segment; the rename block below then moves it to the requested
				// name when the two differ.
				if (description.getLocation() == null)
				{
					projectName = path.lastSegment();
				}
				// Only a handle; nothing exists in the workspace until create runs.
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

				// Cancelling before this point leaves the workspace untouched;
				// WorkspaceModifyOperation turns OperationCanceledException into
				// InterruptedException, so performFinish returns false.
				if (sub.isCanceled())
				{
					throw new OperationCanceledException();
				}

				// create and open the project with the description
				try
				{
					project.create(description, sub.newChild(30));
					project.open(IResource.BACKGROUND_REFRESH, sub.newChild(70));

					// now check if we're an alloy based project and set the alloy nature if we are
					if (AlloyProjectNature.hasAlloyProjectType(path))
					{
						// Runs after open because the nature check reads the directory and the
						// change needs the open project's description.
						IProjectDescription desc = project.getDescription();
						String[] natureIds = desc.getNatureIds();
						String[] newNatures = new String[natureIds.length + 1];
						// Existing natures shift up one place so the alloy nature goes first: [a,
						// b] becomes [alloy, a, b].
						System.arraycopy(natureIds, 0, newNatures, 1, natureIds.length);
						newNatures[0] = "com.solroro.titanium.alloy.core.nature"; //$NON-NLS-1$
						desc.setNatureIds(newNatures);
						project.setDescription(desc, null);
					}

					// rename project if the name is different
					if (!projectName.equals(name))
					{
						// The description is read again because the alloy step may have changed it
						// since create.
						description = project.getDescription();
						description.setName(name);
						// After the move the old handle no longer matches the project, so the
						// handle is fetched again by the new name and tiProj is rebuilt from it
						// for the steps below.
						project.move(description, true, sub.newChild(10));
						project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
						tiProj = new TitaniumProject(project);
					}

					PlatformConfiguratorManager platformManager = getPlatformConfiguratorManager();
					// Every registered platform type is checked, but a configurator's post-import
					// step runs only if its nature id was chosen above; the alloy nature added
					// later is not in that list.
					List<String> platformTypes = platformManager.getAllPlatformTypes();
					for (String platformType : platformTypes)
					{
						IPlatformTypeConfigurator typeConfigurator = platformManager
							.getPlatformConfiguratorByType(platformType);
						if (natures.contains(typeConfigurator.getProjectNatureId()))
						{
							typeConfigurator.postProjectImport(project, tiProj, sub);
						}
					}
					markBuildFolderDerived(project);
					sendProjectImportEvent(tiProj, location);
				}
				catch (CoreException e)
				{
					// Wrapping lets getContainer().run pass the failure to performFinish's
					// InvocationTargetException handler; the finally block completes the monitor
					// in every case.
					throw new InvocationTargetException(e);
				}
				finally
				{
					sub.done();
				}
			}
		};

		try
		{
			// fork=true runs the operation off the UI thread, and cancelable=true enables the
			// Cancel button.
			getContainer().run(true, true, runnable);
		}
		catch (InterruptedException e)
		{
			// user cancelled
			return false;
		}
		catch (InvocationTargetException e)
		{
			// The wrapped cause is unwrapped so its own status can be shown when it has one.
			Throwable t = e.getTargetException();
			// The cause's message serves as both the dialog title and the status text.
			String message = t.getMessage() != null ? t.getMessage() : t.toString();
			IStatus status;
			// A CoreException already carries a status; any other throwable is wrapped in an ERROR
			// status with code 1 that keeps the throwable.
			if (t instanceof CoreException)
			{
				status = ((CoreException) t).getStatus();
			}
			else
			{
				status = new Status(IStatus.ERROR, "com.solroro.titanium.ui", 1, message, t);//$NON-NLS-1$
			}
			// A null dialog message makes ErrorDialog show the status message instead.
			ErrorDialog.openError(getShell(), message, null, status);
			return false;
		}

		return true;
	}
	
	/**
	 * Only flips the flag when a build folder exists and is not already derived; otherwise nothing
	 * changes.
	 */
	protected void markBuildFolderDerived(IProject project) throws CoreException {
		IFolder buildFolder = project.getFolder("build"); //$NON-NLS-1$
		if (buildFolder.exists() && !buildFolder.isDerived()) {
			buildFolder.setDerived(true);
		}
	}

	private void sendProjectImportEvent(TitaniumProject tiProj, String path)
	{
		// The event carries the "project.import" name and the project; the path argument is not
		// put into the event.
		TitaniumFeatureEvent event = new TitaniumFeatureEvent("project.import", tiProj);
		StudioAnalytics.getInstance().sendEvent(event);
	}
	
	/**
	 * Both type detection and the post-import loop get the manager through this method.
	 */
	protected PlatformConfiguratorManager getPlatformConfiguratorManager()
	{
		return TitaniumCorePlugin.getDefault().getPlatformConfiguratorManager();
	}
}
