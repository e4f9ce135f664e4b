/*
 * Command handler that opens a distribution wizard for the selected resource in a plain
 * WizardDialog. getType chooses the provisioning profile type, which in turn chooses the wizard
 * class.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the iOS distribution wizard of the profile type for the selected project: App Store
 * packaging here, ad hoc in the subclass.
 */
public class PackageHandler extends AbstractHandler
{

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IResource resource = UIUtils.getSelectedResource((IEvaluationContext) event.getApplicationContext());
		// With no selected resource the command does nothing and returns null.
		if (resource == null)
		{
			return null;
		}
		// ADHOC gets an AdhocWizard, which must be assignable to DistributeWizard. Every other
		// type, DISTRIBUTION by default, builds a DistributeWizard with that type.
		DistributeWizard wizard = (getType() == ProvisioningProfile.ProvisioningProfileType.ADHOC) ? new AdhocWizard()
				: new DistributeWizard(getType());
		// init has to run before the dialog opens, so the wizard already has the selected project
		// when its pages are built.
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(resource));
		new WizardDialog(UIUtils.getActiveShell(), wizard).open();
		return null;
	}

	/**
	 * Overridable hook that execute consults twice. The default, DISTRIBUTION, leads to the App
	 * Store wizard.
	 */
	protected ProvisioningProfile.ProvisioningProfileType getType()
	{
		return ProvisioningProfile.ProvisioningProfileType.DISTRIBUTION;
	}
}
