/*
 * Answers a status by opening an information dialog, with the subscription title and message, on
 * the active workbench window's shell, then closes the source when it is a JFace dialog.
 */
package com.solroro.titanium.ui.ide;

import com.aptana.ui.dialogs.HyperlinkMessageDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.PlatformUI;

public class SubscriptionStatusHandler implements IStatusHandler
{
	public Object handleStatus(IStatus status, Object source) throws CoreException
	{
		HyperlinkMessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				Messages.SubscriptionStatusHandler_DialogTitle, Messages.SubscriptionStatusHandler_DialogMessage);
		if (source instanceof Dialog)
		{
			((Dialog) source).close();
		}
		// The status itself is never read.
		return null;
	}
}
