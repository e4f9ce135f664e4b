/*
 * Edits a local-server launch configuration: the Node.ACS project name and the port. createControl
 * builds the text fields. Their modify listeners call updateLaunchConfigurationDialog, which makes
 * the dialog validate through isValid and save through performApply. initializeFrom copies the
 * attributes into the fields. performApply writes them back, together with a working directory
 * derived from the project. Every method except setDefaults and getName reads the fields, so
 * createControl must run first.
 */
package com.solroro.titanium.acs.ui.launch;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSConstants;
import com.solroro.titanium.acs.core.NodeACSNature;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.aptana.core.CoreStrings;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The Node.ACS project and the port that its local server runs on.
 */
public class ACCSLocalServerLaunchConfigurationTab extends AbstractLaunchConfigurationTab
{
	/**
	 * Created in createControl and null before it; they hold the values that performApply and
	 * isValid read.
	 */
	private Text projectText;
	private Text portText;

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.swtDefaults().create());

		Group projectGroup = new Group(composite, SWT.NONE);
		projectGroup.setText(Messages.ACCSLocalServerLaunchConfigurationTab_Project_lbl);
		projectGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		projectGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		projectText = new Text(projectGroup, SWT.BORDER);
		projectText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Each keystroke triggers the dialog to revalidate and refresh its buttons.
		projectText.addModifyListener(e -> updateLaunchConfigurationDialog());
		Button browse = createPushButton(projectGroup, StringUtil.ellipsify(CoreStrings.BROWSE), null);
		browse.addListener(SWT.Selection, e -> {
			NodeACSProjectSelectionDialog dialog = new NodeACSProjectSelectionDialog(getShell());
			// Cancelling, or closing the dialog with no selection, leaves the typed name as it
			// was; the first result is cast to a project.
			if (dialog.open() == Window.OK && dialog.getFirstResult() != null)
			{
				projectText.setText(((IProject) dialog.getFirstResult()).getName());
			}
		});

		Group serverGroup = new Group(composite, SWT.NONE);
		serverGroup.setText(Messages.ACCSLocalServerLaunchConfigurationTab_Server_Settings_lbl);
		serverGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		serverGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		new Label(serverGroup, SWT.NONE).setText(Messages.ACCSLocalServerLaunchConfigurationTab_Server_Port_lbl);
		portText = new Text(serverGroup, SWT.BORDER);
		// Sets a fixed width hint of 80 pixels for the port field.
		portText.setLayoutData(GridDataFactory.swtDefaults().hint(80, SWT.DEFAULT).create());
		portText.addModifyListener(e -> updateLaunchConfigurationDialog());
		setControl(composite);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		// Only the port gets a default, so a new configuration starts with an empty project name
		// and fails isValid until a project is chosen.
		configuration.setAttribute(INodeACSConstants.ATTR_PORT, INodeACSConstants.DEFAULT_LOCAL_SERVER_PORT);
	}

	public void initializeFrom(ILaunchConfiguration configuration)
	{
		try
		{
			// A missing project attribute shows as empty text; a missing port shows the default
			// port.
			projectText.setText(configuration.getAttribute(TitaniumLaunchConfigurationUtil.ATTR_PROJECT_NAME, "")); //$NON-NLS-1$
			portText.setText(String.valueOf(configuration.getAttribute(INodeACSConstants.ATTR_PORT,
					INodeACSConstants.DEFAULT_LOCAL_SERVER_PORT)));
		}
		catch (CoreException e)
		{
			// The error goes to the dialog's message area, and the fields keep whatever text they
			// had.
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		// The name is trimmed, so a name made only of spaces is stored as an empty string.
		String name = projectText.getText().trim();
		configuration.setAttribute(TitaniumLaunchConfigurationUtil.ATTR_PROJECT_NAME, name);
		IProject project = name.length() == 0 ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// The working directory is written only for an accessible project, so a closed or unknown
		// project leaves the earlier working-directory attribute in place.
		if (project != null && project.isAccessible())
		{
			configuration.setAttribute(INodeACSConstants.ATTR_WORKING_DIRECTORY, ACSCorePlugin.getDefault()
					.getNodeACSManager().getServiceLocation(project).toPortableString());
		}
		try
		{
			// A port such as "80a" fails to parse and leaves the earlier port attribute unchanged;
			// isValid shows the error instead.
			configuration.setAttribute(INodeACSConstants.ATTR_PORT, Integer.parseInt(portText.getText().trim()));
		}
		catch (NumberFormatException e)
		{
			// isValid reports it
		}
	}

	@Override
	public boolean isValid(ILaunchConfiguration configuration)
	{
		// Clears the last message; the checks then run in order, and the first failure sets its
		// message and returns false.
		setErrorMessage(null);
		String name = projectText.getText().trim();
		if (name.length() == 0)
		{
			setErrorMessage(Messages.ACCSLocalServerLaunchConfigurationTab_NoProject_error);
			return false;
		}
		// getProject returns a handle even for a name with no project, which is why accessibility
		// is checked next.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.isAccessible())
		{
			setErrorMessage(Messages.ACCSLocalServerLaunchConfigurationTab_InaccessibleProject_Error);
			return false;
		}
		try
		{
			// Runs after the accessibility check because hasNature throws on a closed project.
			if (!project.hasNature(NodeACSNature.ID))
			{
				setErrorMessage(Messages.ACCSLocalServerLaunchConfigurationTab_InvalidProject_error);
				return false;
			}
			int port = Integer.parseInt(portText.getText().trim());
			// Ports 0 and 70000 fail here and go through the same catch as unparsable text, so
			// both show the invalid-port message.
			if (port < 1 || port > 65535)
			{
				throw new NumberFormatException();
			}
		}
		catch (CoreException e)
		{
			setErrorMessage(e.getMessage());
			return false;
		}
		catch (NumberFormatException e)
		{
			setErrorMessage(Messages.ACCSLocalServerLaunchConfigurationTab_Invalid_Port_Number_error);
			return false;
		}
		return true;
	}

	public String getName()
	{
		return Messages.ACCSLocalServerLaunchConfigurationTab_TabName;
	}
}
