package com.solroro.titanium.alloy.internal.ui.dialogs;

import com.solroro.titanium.alloy.core.AlloyCorePlugin;
import com.solroro.titanium.alloy.ui.AlloyUIPlugin;
import com.solroro.titanium.core.util.TitaniumProcessUtil;
import com.aptana.core.ShellExecutable;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.editor.common.util.EditorUtil;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Dialog that asks for a resource name, refuses names whose files already exist, runs alloy from
 * the project directory in a background job, and opens the generated files. init must set the
 * project before OK is pressed.
 */
public abstract class BaseAlloyGenerationDialog extends TitleAreaDialog
{

	/**
	 * Passed ahead of the subclass arguments, together with NO_BANNER, to keep alloy's output free
	 * of banner and color codes.
	 */
	private static final String NO_COLOR = "-n"; //$NON-NLS-1$
	private static final String NO_BANNER = "-b"; //$NON-NLS-1$
	protected static final String JS_EXTENSION = ".js"; //$NON-NLS-1$
	protected static final String JSON_EXTENSION = ".json"; //$NON-NLS-1$
	/**
	 * Shared empty result for subclasses that have no files to open.
	 */
	protected static final IPath[] NO_PATHS = new IPath[0];

	private String resourceName;
	private String title;
	private String description;
	protected IProject project;
	private IPath[] containerPaths;
	protected Text resourceNameText;

	/**
	 * BaseAlloyGenerationDialog
	 * 
	 * @param containerPaths
	 *            Paths of the containers where alloy resources will be generated
	 * @param title
	 *            Dialog's title
	 * @param description
	 *            Dialog's description
	 */
	public BaseAlloyGenerationDialog(IPath[] containerPaths, String title, String description)
	{
		// The dialog has no parent shell.
		super(null);
		this.containerPaths = containerPaths;
		this.title = title;
		this.description = description;
		setHelpAvailable(false);
	}

	/**
	 * Returns the list of paths of the resources that will be created for this particular Alloy resource.
	 * 
	 * @return IPath[] List of resources that will be creted for this particular Alloy resource
	 */
	protected abstract IPath[] getPathsToOpen();

	/**
	 * Returns the Alloy command arguments that will create an Alloy resource of this particular type.
	 * 
	 * @return String[] Array containing Alloy command line arguments to create the alloy resource
	 */
	protected abstract String[] getCommandArguments();

	/**
	 * Returns the type of resource being generated with this dialog.
	 * 
	 * @return String Type of alloy resource
	 */
	public abstract String getAlloyResourceType();

	@Override
	public Control createDialogArea(Composite parent)
	{
		// Create the container of the dialog
		Composite container = new Composite(parent, SWT.NONE);
		// Two columns: a label and its field per row, so controls added by subclasses share this
		// grid.
		container.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).extendedMargins(0, 0, 15, 0).create());
		container.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Create and add control for typing the name of the resource
		Label label = new Label(container, SWT.NONE);
		label.setText(StringUtil.makeFormLabel(MessageFormat.format(Messages.BaseAlloyGenerationDialog_typeNameLabel,
			getAlloyResourceType())));
		resourceNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		resourceNameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Keeps resourceName in step with the field, so the name stays readable after the dialog
		// is closed and its widgets are gone.
		resourceNameText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				resourceName = resourceNameText.getText();
				validate();
			}
		});

		// Allow sublasses to add their own controls
		createAdditionalControls(container);

		// Finish loading the dialog
		validate();
		// The OK button does not exist yet at this point, so this validate cannot change it; the
		// call in createContents does.
		return container;
	}

	/**
	 * Allows subclasses to create additional UI components.
	 * 
	 * @param parent
	 */
	protected void createAdditionalControls(Composite parent)
	{
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Control contents = super.createContents(parent);

		// Title and message are set after super.createContents, because the title area is built
		// there.
		setTitle(title);
		setMessage(description);
		// Runs after setMessage so that any error shown replaces the description.
		validate();

		return contents;
	}

	/**
	 * Returns the name of the alloy resource to be created.
	 * 
	 * @return String Name of the alloy resource to be created.
	 */
	public String getAlloyResourceName()
	{
		return resourceName;
	}

	/**
	 * Returns the paths of the containers where Alloy resources will be generated.
	 * 
	 * @return IPath[] Container's path
	 */
	public IPath[] getContainersPaths()
	{
		return containerPaths;
	}

	/**
	 * Checks that a name was given and that none of the resources to be created already exists.
	 * 
	 * @return true if the dialog input is valid
	 */
	protected boolean validate()
	{
		// Ensure a name was given
		if (StringUtil.isEmpty(resourceNameText.getText()))
		{
			// An empty name only disables OK and leaves the current message as it is.
			setCanFinish(false);
			return false;
		}

		// Ensure the resource to be created does not already exist
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// A null result skips the existence check.
		IPath[] touchedPaths = getPathsToOpen();
		if (touchedPaths != null)
		{
			for (IPath path : touchedPaths)
			{
				if (root.findMember(path) != null)
				{
					updateStatus(MessageFormat.format(Messages.BaseAlloyGenerationDialog_resourceAlreadyExistsError,
						getAlloyResourceType(), getAlloyResourceName()), IMessageProvider.ERROR);
					return false;
				}
			}
		}

		// A null error clears the message and enables OK.
		updateStatus(null, IMessageProvider.ERROR);
		return true;
	}

	protected void setCanFinish(boolean canFinish)
	{
		// The button is null before the button bar is built and disposed after close.
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null && !button.isDisposed())
		{
			button.setEnabled(canFinish);
		}
	}

	protected void updateStatus(String message, int messageType)
	{
		if (messageType == IMessageProvider.ERROR)
		{
			setErrorMessage(message);
			// An error disables OK, and a null error enables it; every other message type always
			// enables OK.
			setCanFinish(message == null);
		}
		else
		{
			setMessage(message, messageType);
			setCanFinish(true);
		}
	}

	@Override
	protected void okPressed()
	{
		// Never too-careful...Verify project/container is valid
		if (project == null)
		{
			// Checked before closing, so the user stays in the dialog on error.
			IdeLog.logError(AlloyUIPlugin.getDefault(), "Project container was null"); //$NON-NLS-1$
			showError(Messages.BaseAlloyGenerationDialog_containerNullError);
			return;
		}
		else if (!project.isAccessible())
		{
			IdeLog.logError(AlloyUIPlugin.getDefault(), "Project container was not accessible"); //$NON-NLS-1$
			showError(Messages.BaseAlloyGenerationDialog_containerNotAccessibleError);
			return;
		}

		// Give the users the chance to save their edits, before we kick off generation
		if (EditorUtil.verifySaveEditor(project, null, Messages.BaseAlloyGenerationDialog_saveFilesPrompt))
		{
			// The dialog is closed before getCommandArguments runs, so subclasses must build
			// arguments from stored values, not from widgets.
			super.okPressed();
			doFinish(getCommandArguments());
		}
	}

	protected void showError(String msg)
	{
		ErrorDialog.openError(getShell(), Messages.BaseAlloyGenerationDialog_alloyError, null, new Status(
			IStatus.ERROR, "com.solroro.titanium.alloy.ui", msg)); //$NON-NLS-1$
	}

	/**
	 * Runs alloy in a background job to generate the resources, then opens the generated files.
	 */
	protected void doFinish(final String[] commandArguments)
	{
		// Run the alloy command with the given arguments
		Job job = new Job(Messages.BaseAlloyGenerationDialog_creatingResources)
		{

			protected IStatus run(IProgressMonitor monitor)
			{
				monitor.beginTask(Messages.BaseAlloyGenerationDialog_creatingResources, 2);

				// Find Alloy
				IPath alloy = AlloyCorePlugin.getAlloyPath();
				if (alloy == null)
				{
					// The job ends with this error status, and nothing is opened.
					return new Status(IStatus.ERROR, "com.solroro.titanium.alloy.ui", "Unable to find 'alloy' binary."); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// Add default arguments to supress unnecessary output messages
				List<String> args = CollectionsUtil.newList(new String[] { NO_BANNER, NO_COLOR });

				// Add command line alloy arguments for resource generation
				for (String arg : commandArguments)
				{
					args.add(arg);
				}
				
				// Execute alloy
				IStatus runResult = TitaniumProcessUtil.runInBackground(alloy.toOSString(),
					project.getLocation(), ShellExecutable.getEnvironment(),
					args.toArray(new String[args.size()]));
				// The job returns runResult, so a failed alloy run shows as the job's failure.
				monitor.worked(1);
				
				// If alloy succedded, refresh project and open the generated resource file
				if (runResult.isOK())
				{
					try
					{
						// The refresh makes the new files visible to findMember below. If it
						// fails, it is only logged, and opening is still attempted.
						project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
					}
					catch (CoreException ce)
					{
						IdeLog.logError(AlloyUIPlugin.getDefault(),
							"Error refreshing the project after an Alloy resource generation", ce); //$NON-NLS-1$
					}

					// Open on the UI thread, so as to not violate SWT
					final IPath[] toOpen = getPathsToOpen();
					monitor.setTaskName(Messages.BaseAlloyGenerationDialog_openingResources);
					// IDE.openEditor must run on the UI thread.
					UIUtils.getDisplay().asyncExec(new Runnable()
					{
						public void run()
						{
							IWorkbenchPage page = UIUtils.getActivePage();
							IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
							for (IPath path : toOpen)
							{
								IResource member = root.findMember(path);
								// Paths with no workspace file are skipped.
								if (member instanceof IFile)
								{
									try
									{
										IDE.openEditor(page, (IFile) member, true);
									}
									catch (PartInitException e)
									{
										IdeLog.logError(AlloyUIPlugin.getDefault(),
											"Error opening a generated Alloy resource", e); //$NON-NLS-1$
									}
								}
							}
						}
					});
				}

				monitor.done();
				return runResult;
			}
		};
		job.schedule();
	}

	public void init(IStructuredSelection selection)
	{
		if (selection instanceof IStructuredSelection)
		{
			if (!selection.isEmpty())
			{
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				Object obj = structuredSelection.getFirstElement();
				if (obj instanceof IResource)
				{
					// The project of the first selected element; a selection that is not a
					// resource leaves project unchanged.
					this.project = ((IResource) obj).getProject();
				}
			}
		}
	}
}
