// Stand-in for the base IDE's Deploy command: deploys the selected project with a provider of the extension
// point com.aptana.stubs.deployProviders. The provider the project is set to deploy with, or one whose class
// handles the project, is used; else the only provider; else the user chooses one. A provider names a class
// (an IDeployProvider) or a wizard (an IWorkbenchWizard, opened on the project).
package com.aptana.deploy.internal;

import com.aptana.deploy.IDeployProvider;
import com.aptana.deploy.preferences.DeployPreferenceUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeployHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		IResource resource = selection instanceof IStructuredSelection ? Adapters.adapt(
				((IStructuredSelection) selection).getFirstElement(), IResource.class) : null;
		Shell shell = HandlerUtil.getActiveShell(event);
		if (resource == null)
		{
			MessageDialog.openInformation(shell, "Deploy", "Select a project to deploy."); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		IProject project = resource.getProject();
		IConfigurationElement[] providers = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.aptana.stubs.deployProviders"); //$NON-NLS-1$
		try
		{
			IConfigurationElement chosen = providers.length == 1 ? providers[0] : null;
			for (IConfigurationElement provider : providers)
			{
				if (provider.getAttribute("id").equals(DeployPreferenceUtil.getDeployProviderId(project)) //$NON-NLS-1$
						|| provider.getAttribute("class") != null //$NON-NLS-1$
						&& ((IDeployProvider) provider.createExecutableExtension("class")).handles(project)) //$NON-NLS-1$
				{
					chosen = provider;
					break;
				}
			}
			if (chosen == null)
			{
				ListDialog dialog = new ListDialog(shell);
				dialog.setTitle("Deploy"); //$NON-NLS-1$
				dialog.setMessage("Deploy " + project.getName() + " with:"); //$NON-NLS-1$ //$NON-NLS-2$
				dialog.setContentProvider(ArrayContentProvider.getInstance());
				dialog.setLabelProvider(new LabelProvider()
				{
					@Override
					public String getText(Object element)
					{
						return ((IConfigurationElement) element).getAttribute("name"); //$NON-NLS-1$
					}
				});
				dialog.setInput(providers);
				if (dialog.open() != Window.OK || dialog.getResult().length == 0)
				{
					return null;
				}
				chosen = (IConfigurationElement) dialog.getResult()[0];
			}
			if (chosen.getAttribute("wizard") != null) //$NON-NLS-1$
			{
				IWorkbenchWizard wizard = (IWorkbenchWizard) chosen.createExecutableExtension("wizard"); //$NON-NLS-1$
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
				new WizardDialog(shell, wizard).open();
			}
			else
			{
				((IDeployProvider) chosen.createExecutableExtension("class")).deploy(project, new NullProgressMonitor()); //$NON-NLS-1$
			}
		}
		catch (CoreException e)
		{
			throw new ExecutionException(e.getMessage(), e);
		}
		return null;
	}
}
