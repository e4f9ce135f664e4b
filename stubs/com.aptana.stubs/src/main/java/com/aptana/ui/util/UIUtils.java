// Stand-in for the base IDE's workbench helpers: the members this product calls.
package com.aptana.ui.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UIUtils
{
	public static Display getDisplay()
	{
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
		{
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window;
	}

	public static IWorkbenchPage getActivePage()
	{
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static Shell getActiveShell()
	{
		Shell shell = getDisplay().getActiveShell();
		if (shell == null && getActiveWorkbenchWindow() != null)
		{
			shell = getActiveWorkbenchWindow().getShell();
		}
		return shell;
	}

	public static void showErrorMessage(final String title, final String message)
	{
		getDisplay().asyncExec(() -> MessageDialog.openError(getActiveShell(), title, message));
	}

	/** Shows a message with an SWT icon (SWT.ICON_*) from any thread. */
	public static void showMessageDialogFromBgThread(final int icon, final String title, final String message,
			String toggleMessage)
	{
		getDisplay().asyncExec(() -> MessageDialog.open(icon == SWT.ICON_ERROR ? MessageDialog.ERROR
				: MessageDialog.INFORMATION, getActiveShell(), title, message, SWT.NONE));
	}
}
