/*
 * Builds a launch configuration tab with a project selector, an optional platform group and a
 * build group, and moves their values to and from launch configuration attributes. Contributors
 * are fetched once for the configuration type id and dialog mode and registered as property-change
 * listeners. In setDefaults, initializeFrom and performApply they get the attribute map after the
 * tab handles its own attributes, and in isValid they run after the project checks. Every widget
 * edit or contributor property change marks the tab dirty and refreshes the dialog. Subclasses
 * supply the type id and may override hooks such as allowCleanBuild, hasPlatformGroup,
 * isProjectValid and selectedProjectChanged, while dispose unregisters the listeners.
 */
package com.solroro.titanium.ui.launching;

import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.ui.mobile.IMobileLaunchConfigurationContributor;
import com.aptana.core.CoreStrings;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.dialogs.ProjectListSelectionDialog;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Provides a base class which implements common functionality for Titanium mobile launch configuration tabs.
 */
@SuppressWarnings("restriction")
public abstract class BaseTitaniumLaunchConfigurationTab extends AbstractLaunchConfigurationTab implements
		IPropertyChangeListener
{
	/**
	 * Holds the project name; it stays null until createProjectControl runs, so getSelectedProject
	 * checks it, while initializeFrom and performApply expect the control to exist.
	 */
	private Text projectText;
	/**
	 * Assigned only when a subclass calls createLogLevelControl, since this class never does;
	 * while it is null, initializeFrom and performApply skip the log level attribute.
	 */
	private ComboViewer logLevelViewer;
	/**
	 * Created only when allowCleanBuild returns true, and initializeFrom and performApply read it
	 * under the same check, so an override must return the same answer on every call.
	 */
	private Button cleanBuildBt;

	/**
	 * Null until initializeContributors runs and an array (possibly empty) afterwards; the other
	 * methods iterate it and pass each element the attribute map.
	 */
	protected IMobileLaunchConfigurationContributor[] contributors;

	/**
	 * Lays the groups out in one column with 7-pixel margins, in the order project, platform,
	 * build.
	 */
	public void createControl(Composite parent)
	{
		// Must run before createBuildControl, which asks the contributors for their controls.
		initializeContributors();

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.swtDefaults().margins(7, 7).create());
		composite.setFont(parent.getFont());

		// create controls for selecting the project to launch
		createProjectControl(composite);

		// The platform group is created empty here; subclasses override createPlatformControl to
		// fill it.
		if (hasPlatformGroup())
		{
			createPlatformControl(composite);
		}

		// option to perform a clean build first
		createBuildControl(composite);

		setControl(composite);
	}

	/**
	 * Called from both createControl and setDefaults; the null guard makes the lookup and listener
	 * registration happen once, so no contributor gets this tab added twice. A null registry
	 * result becomes an empty array.
	 */
	protected void initializeContributors()
	{
		if (contributors == null)
		{
			contributors = TitaniumUIPlugin.getDefault().getMobileLaunchConfigurationContributionRegistry()
					.getContributors(getLaunchConfigurationTypeId(), getLaunchConfigurationDialog().getMode());
			if (contributors == null)
			{
				contributors = new IMobileLaunchConfigurationContributor[0];
			}
			for (IMobileLaunchConfigurationContributor contributor : contributors)
			{
				contributor.addListener(this);
			}
		}
	}

	protected abstract String getLaunchConfigurationTypeId();

	/**
	 * Two columns: a project text field that stretches horizontally, and a Browse button that
	 * opens the project selection dialog.
	 */
	protected Group createProjectControl(Composite parent)
	{
		// project
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.BaseTitaniumLaunchConfigurationTab_Project_Label);
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

		projectText = new Text(group, SWT.BORDER);
		projectText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).grab(true, false).create());

		Button browseButton = createPushButton(group, StringUtil.ellipsify(CoreStrings.BROWSE), null);
		browseButton.setLayoutData(GridDataFactory.swtDefaults().create());
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				browseProject();
			}
		});

		// Each edit marks the tab dirty, revalidates through updateLaunchConfigurationDialog and
		// then calls the selectedProjectChanged hook, the same sequence browseProject uses.
		projectText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setDirty(true);
				updateLaunchConfigurationDialog();
				selectedProjectChanged();
			}
		});
		return group;
	}

	/**
	 * Returns an empty two-column group with 10 pixels horizontal and 5 vertical spacing for
	 * subclasses to add controls to.
	 */
	protected Group createPlatformControl(Composite parent)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.BaseTitaniumLaunchConfigurationTab_platformGroupLabel);
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).create());

		return group;
	}

	/**
	 * Holds the clean-build check box, when allowed, followed by all contributor controls.
	 */
	protected Group createBuildControl(Composite parent)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.BaseTitaniumLaunchConfigurationTab_buildGroupLabel);
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		group.setLayout(GridLayoutFactory.swtDefaults().create());

		if (allowCleanBuild())
		{
			cleanBuildBt = new Button(group, SWT.CHECK);
			cleanBuildBt.setText(Messages.BaseTitaniumLaunchConfigurationTab_rebuildOnLaunch);
			cleanBuildBt.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			});
		}

		// add controls from the contributors
		createLaunchConfigurationContributionControls(group);
		
		// hide this group box if empty
		if (ArrayUtil.isEmpty(group.getChildren()))
		{
			// If neither the check box nor any contributor control was added, the group is hidden
			// so no empty frame is shown.
			SWTUtils.setVisiblity(group, false);
		}

		return group;
	}

	/**
	 * Adds a label and a read-only combo of every LogLevel value to parent.
	 */
	protected void createLogLevelControl(Composite parent)
	{
		Label label = new Label(parent, SWT.LEFT);
		label.setText(StringUtil.makeFormLabel(Messages.BaseTitaniumLaunchConfigurationTab_LogLevel_Label));
		label.setLayoutData(GridDataFactory.swtDefaults().create());

		logLevelViewer = new ComboViewer(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		logLevelViewer.getControl().setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());
		logLevelViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The default LabelProvider shows each enum value through toString.
		logLevelViewer.setLabelProvider(new LabelProvider());
		logLevelViewer.setInput(LogLevel.values());

		logLevelViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				setDirty(true);
				updateLaunchConfigurationDialog();
			}
		});
	}

	/**
	 * Returns the text control holding the project name.
	 * 
	 * @return {@link Text}
	 */
	protected Text getProjectLabel()
	{
		return projectText;
	}

	/**
	 * Returns true if the "clean before launch" option should be displayed
	 * 
	 * @return boolean
	 */
	protected boolean allowCleanBuild()
	{
		return true;
	}

	/**
	 * Returning false makes createControl omit the platform group.
	 */
	protected boolean hasPlatformGroup()
	{
		return true;
	}

	/**
	 * Writes an empty project name, the Info log level and the log-filtering process factory id,
	 * then lets contributors adjust the attributes.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		configuration.setAttribute("ATTR_PROJECT_NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("ATTR_LOG_LEVEL", LogLevel.Info.name()); //$NON-NLS-1$

		// Set our log filtering console as the default
		configuration.setAttribute("process_factory_id", //$NON-NLS-1$
				"com.solroro.titanium.ui.logLevelFilteringProcessFactory"); //$NON-NLS-1$

		// setDefaults may run before createControl, so contributors are loaded here as well;
		// getSelectedProject then returns null because projectText does not exist yet.
		initializeContributors();
		try
		{
			if (!ArrayUtil.isEmpty(contributors))
			{
				for (IMobileLaunchConfigurationContributor contributor : contributors)
				{
					// The map is re-read each pass and written back, so each contributor sees the
					// changes made by those before it.
					Map attributes = configuration.getAttributes();
					contributor.setDefaults(getSelectedProject(), attributes);
					configuration.setAttributes(attributes);
				}
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(TitaniumUIPlugin.getDefault(), e);
		}
	}

	public void initializeFrom(ILaunchConfiguration configuration)
	{
		try
		{
			String projectName = configuration.getAttribute("ATTR_PROJECT_NAME", //$NON-NLS-1$
					""); //$NON-NLS-1$
			// With no stored project, the project selected in the explorer is used if it is valid;
			// for example, an empty attribute and a selected open project "app" show "app" in the
			// field.
			if (StringUtil.isEmpty(projectName))
			{
				// Default selection from Explorer
				IProject project = UIUtils.getSelectedProjectInExplorer();
				if (isProjectValid(project))
				{
					projectName = project.getName();
				}
			}
			// SWT fires the modify listener on setText, so the tab is marked dirty and
			// selectedProjectChanged runs here too.
			projectText.setText(projectName);

			if (logLevelViewer != null)
			{
				LogLevel ll;

				try
				{
					// The default applies only when the attribute is missing; a stored name that
					// is not a LogLevel constant makes valueOf throw and falls back to Info.
					ll = LogLevel.valueOf(configuration.getAttribute("ATTR_LOG_LEVEL", //$NON-NLS-1$
							LogLevel.Info.name()));
				}
				catch (IllegalArgumentException e)
				{
					ll = LogLevel.Info;
				}
				logLevelViewer.setSelection(new StructuredSelection(ll));
			}

			if (allowCleanBuild())
			{
				cleanBuildBt.setSelection(configuration.getAttribute(
						"ATTR_CLEAN_BEFORE_LAUNCH", false)); //$NON-NLS-1$
			}

			if (!ArrayUtil.isEmpty(contributors))
			{
				for (IMobileLaunchConfigurationContributor contributor : contributors)
				{
					// getSelectedProject reads the text set above, so contributors see the same
					// project the field shows.
					contributor.initialize(getSelectedProject(), configuration.getAttributes());
				}
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(TitaniumUIPlugin.getDefault(), e);
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		// Save the project name
		String projectName = projectText.getText().trim();
		configuration.setAttribute("ATTR_PROJECT_NAME", projectName); //$NON-NLS-1$

		// Save the log filter level
		if (logLevelViewer != null)
		{
			// An empty selection yields null, which is written as the attribute value.
			LogLevel ll = (LogLevel) ((IStructuredSelection) logLevelViewer.getSelection()).getFirstElement();
			configuration.setAttribute("ATTR_LOG_LEVEL", ll != null ? ll.name() : null); //$NON-NLS-1$
		}

		if (allowCleanBuild())
		{
			configuration.setAttribute("ATTR_CLEAN_BEFORE_LAUNCH", //$NON-NLS-1$
					cleanBuildBt.getSelection());
		}

		// Only an existing project is set as the mapped resource; for an empty or unknown name the
		// existing mapping is left untouched.
		if (!StringUtil.isEmpty(projectName))
		{
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project != null && project.exists())
			{
				configuration.setMappedResources(new IResource[] { project });
			}
		}

		try
		{
			if (!ArrayUtil.isEmpty(contributors))
			{
				for (IMobileLaunchConfigurationContributor contributor : contributors)
				{
					Map attributes = configuration.getAttributes();
					contributor.performApply(getSelectedProject(), attributes);
					configuration.setAttributes(attributes);
				}
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(TitaniumUIPlugin.getDefault(), e);
		}
	}

	/**
	 * Checks in order: a non-empty name, a workspace member that is a project, accessibility, the
	 * subclass isProjectValid, then each contributor; the first failure sets the error message and
	 * returns false. A name that matches an existing folder path fails the instanceof check and
	 * reports that the project does not exist.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration configuration)
	{
		// Clears earlier messages so an old error does not linger once the configuration becomes
		// valid.
		setErrorMessage(null);
		setMessage(null);

		try
		{
			String projectName = configuration.getAttribute("ATTR_PROJECT_NAME", //$NON-NLS-1$
					"").trim(); //$NON-NLS-1$
			if (projectName.length() == 0)
			{
				setErrorMessage(Messages.BaseTitaniumLaunchConfigurationTab_SelectProject_Message);
				return false;
			}

			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(projectName);
			if (!(resource instanceof IProject))
			{
				setErrorMessage(MessageFormat.format(
						Messages.BaseTitaniumLaunchConfigurationTab_ProjectDoesNotExits, projectName));
				return false;
			}

			if (!resource.isAccessible())
			{
				setErrorMessage(MessageFormat.format(
						Messages.BaseTitaniumLaunchConfigurationTab_ProjectNotAccessible, projectName));
				return false;
			}

			// we have an accessible project; let subclasses validate it further
			if (!isProjectValid((IProject) resource))
			{
				setErrorMessage(MessageFormat.format(Messages.BaseTitaniumLaunchConfigurationTab_ProjectInvalid,
						projectName));
				return false;
			}
			
			if (!ArrayUtil.isEmpty(contributors))
			{
				for (IMobileLaunchConfigurationContributor contributor : contributors)
				{
					IStatus status = contributor
							.validate(getSelectedProject(), configuration.getAttributes());
					// Only ERROR severity blocks the launch; null statuses, warnings and infos
					// pass.
					if (status != null && status.matches(IStatus.ERROR))
					{
						setErrorMessage(status.getMessage());
						return false;
					}
				}
			}
		}
		catch (CoreException e)
		{
			// A failure reading attributes is logged and makes the configuration invalid.
			IdeLog.logError(TitaniumUIPlugin.getDefault(), e);
			return false;
		}

		return super.isValid(configuration);
	}

	/**
	 * Returns the selected project or <code>null</code> if none
	 * 
	 * @return Returns the selected project or <code>null</code> if none
	 */
	protected IProject getSelectedProject()
	{
		// getProject returns a workspace handle whether or not the project exists, so callers may
		// receive a project that is missing or closed.
		if (projectText != null)
		{
			// get the project name from the text box
			String projectName = projectText.getText().trim();
			if (projectName.length() > 0)
			{
				return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			}
		}
		return null;
	}

	/**
	 * Event that notifies subclasses the selected project has changed.
	 */
	protected void selectedProjectChanged()
	{
	}

	/**
	 * Requires a non-null, accessible project; subclasses can add stricter rules, which both
	 * initializeFrom and isValid apply.
	 */
	protected boolean isProjectValid(IProject project)
	{
		if (project == null || !project.isAccessible())
		{
			return false;
		}

		return true;
	}

	/**
	 * Subclasses override this to change which projects the Browse dialog offers.
	 */
	protected ElementListSelectionDialog createProjectSelectionDialog()
	{
		return new ProjectListSelectionDialog(getShell());
	}

	/**
	 * Prompt user to select a project
	 */
	private void browseProject()
	{
		ElementListSelectionDialog dlg = createProjectSelectionDialog();

		// see if there is a current selection
		String projectName = projectText.getText().trim();
		if (projectName.length() > 0)
		{
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project != null)
			{
				dlg.setInitialSelections(new Object[] { project });
			}
		}

		dlg.open();
		Object[] result = dlg.getResult();
		// A null result leaves the field alone; any other result replaces the text, and an empty
		// one clears it.
		if (result != null)
		{
			projectText.setText((result.length > 0) ? ((IProject) result[0]).getName() : ""); //$NON-NLS-1$
			setDirty(true);
			updateLaunchConfigurationDialog();
			selectedProjectChanged();
		}
	}

	/**
	 * With one contributor its own composite is returned; with several, each adds controls to
	 * parent and parent is returned, as it is when contributors is null.
	 */
	protected Composite createLaunchConfigurationContributionControls(Composite parent)
	{
		if (contributors != null)
		{
			if (contributors.length == 1)
			{
				return contributors[0].createControls(parent);
			}
			else
			{
				for (IMobileLaunchConfigurationContributor contributor : contributors)
				{
					contributor.createControls(parent);
				}
				return parent;
			}
		}
		else
		{
			return parent;
		}
	}

	/**
	 * Contributor property changes mark the tab dirty and refresh the dialog, like edits to the
	 * tab's own widgets.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		setDirty(true);
		updateLaunchConfigurationDialog();
	}

	/**
	 * Unregisters from every contributor so none keeps notifying the disposed tab.
	 */
	@Override
	public void dispose()
	{
		if (!ArrayUtil.isEmpty(contributors))
		{
			for (IMobileLaunchConfigurationContributor contributor : contributors)
			{
				contributor.removeListener(this);
			}
		}
		super.dispose();
	}
}
