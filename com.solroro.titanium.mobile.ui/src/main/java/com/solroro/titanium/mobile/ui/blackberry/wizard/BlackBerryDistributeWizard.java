/*
 * Packages a Titanium project for BlackBerry distribution from a one-page wizard. init takes the
 * project from the workbench selection, and addPages hands that project to a
 * BlackBerryPackagingPage. performFinish saves the page's values, checks for an installed
 * BlackBerry SDK, then builds and launches a packager launch configuration from the page's keys
 * location, keys password and distribution location. init must run before addPages, since the page
 * is built with whatever project init found, which may be null.
 */
package com.solroro.titanium.mobile.ui.blackberry.wizard;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryLaunchConfigurationUtil;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.ui.util.ImageDecoratorUtil;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class BlackBerryDistributeWizard extends Wizard implements IWorkbenchWizard
{
	/**
	 * Set only by init; it stays null when the first selected element cannot be adapted to a
	 * resource.
	 */
	private IProject project;
	private BlackBerryPackagingPage mainPage;

	public BlackBerryDistributeWizard()
	{
		setHelpAvailable(false);
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(ImageDecoratorUtil.getCompositeWizbanDescriptor(TitaniumUIPlugin
				.imageDescriptorFromPlugin("com.solroro.titanium.ui", "icons/full/wizban/blackberry.png"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// Get the current selected project
		Object element = selection.getFirstElement();
		// An empty selection yields a null first element, which fails this check and leaves
		// project null.
		if (element instanceof IAdaptable)
		{
			IResource resource = (IResource) ((IAdaptable) element).getAdapter(IResource.class);
			if (resource != null)
			{
				project = resource.getProject();
			}
		}
	}

	@Override
	public void addPages()
	{
		mainPage = new BlackBerryPackagingPage(project);
		addPage(mainPage);
	}

	@Override
	public boolean performFinish()
	{
		// Save settings to project
		mainPage.saveValuesForProject();

		// The page values are saved before the SDK check, so the user's entries are kept even when
		// finish is refused below.
		SDKEntity sdkEntity = BlackBerrySDKLocator.getInstance().getLatestVersion();
		if (sdkEntity == null)
		{
			PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(UIUtils.getActiveShell(),
					"com.solroro.titanium.preference.page", //$NON-NLS-1$
					new String[] { "com.solroro.titanium.preference.page" }, //$NON-NLS-1$
					null, 1);
			dlg.open();

			// Returning false keeps the wizard open, so the user can press finish again after
			// setting up an SDK in the preference dialog.
			return false;
		}

		// Create a Distribution launch configuration
		try
		{
			// A CoreException is logged and reported, and finish returns false so the wizard stays open.
			ILaunchConfiguration configuration = BlackBerryLaunchConfigurationUtil.createPackagerLaunchConfiguration(
					project, sdkEntity, Path.fromOSString(mainPage.getKeysLocation()), mainPage.getKeysPassword(),
					Path.fromOSString(mainPage.getDistributionLocation()));
			// Launch the config
			DebugUIPlugin.launchInForeground(configuration, ILaunchManager.RUN_MODE);
		}
		catch (CoreException e)
		{
			IdeLog.logError(
					MobilePlugin.getDefault(),
					"Failed creating BlackBerry distribution launch configuration", e); //$NON-NLS-1$
			MessageDialog.openError(getShell(), "BlackBerry Distribution", //$NON-NLS-1$
					"Failed creating BlackBerry distribution launch configuration: " + e.getLocalizedMessage()); //$NON-NLS-1$
			return false;
		}

		// True closes the wizard once the launch configuration has been handed to DebugUIPlugin.
		return true;
	}

}
