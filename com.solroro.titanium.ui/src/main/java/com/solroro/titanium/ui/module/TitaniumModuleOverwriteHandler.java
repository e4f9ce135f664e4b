package com.solroro.titanium.ui.module;

import com.aptana.ui.util.UIUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

import com.aptana.core.io.efs.IOverwriteHandler;

/**
 * Asks the user, on the UI thread, whether a module that is already installed is to be overwritten.
 */
public class TitaniumModuleOverwriteHandler implements IOverwriteHandler
{
	public boolean shouldOverwrite(final CoreException e)
	{
		final boolean[] answer = new boolean[1];
		UIUtils.getDisplay().syncExec(new Runnable()
		{
			public void run()
			{
				answer[0] = MessageDialog.openQuestion(UIUtils.getActiveShell(),
						Messages.TitaniumModuleOverwriteHandler_title,
						NLS.bind(Messages.TitaniumModuleOverwriteHandler_message, e.getMessage()));
			}
		});
		return answer[0];
	}
}
