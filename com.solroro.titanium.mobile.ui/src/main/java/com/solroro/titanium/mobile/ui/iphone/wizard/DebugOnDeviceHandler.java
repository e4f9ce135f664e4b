package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.aptana.ui.dialogs.MinimizableWizardDialog;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the iOS debug on device wizard for the selected project, in a dialog that can be hidden while the steps run.
 */
public class DebugOnDeviceHandler extends AbstractHandler
{

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IResource resource = UIUtils.getSelectedResource((IEvaluationContext) event.getApplicationContext());
		if (resource == null)
		{
			return null;
		}
		DebugOnDeviceWizard wizard = new DebugOnDeviceWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(resource));
		new MinimizableWizardDialog(UIUtils.getActiveShell(), wizard, Messages.DebugOnDeviceHandler_toastInfoMessage)
				.open();
		return null;
	}
}
