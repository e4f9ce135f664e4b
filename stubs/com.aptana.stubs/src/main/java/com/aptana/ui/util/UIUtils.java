// Stand-in for the base IDE's workbench helpers: the members this product calls.
package com.aptana.ui.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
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

	public static String getActivePerspectiveId()
	{
		IWorkbenchPage page = getActivePage();
		IPerspectiveDescriptor perspective = (page == null) ? null : page.getPerspective();
		return (perspective == null) ? null : perspective.getId();
	}

	/** Shows the view in the active page (mode as IWorkbenchPage.VIEW_*); null when it can't. */
	public static IViewPart showView(String viewId, int mode)
	{
		IWorkbenchPage page = getActivePage();
		try
		{
			return (page == null) ? null : page.showView(viewId, null, mode);
		}
		catch (PartInitException e)
		{
			return null;
		}
	}

	/** The resource of the first selected element in the command's context, or null. */
	public static IResource getSelectedResource(org.eclipse.core.expressions.IEvaluationContext context)
	{
		Object selection = context == null ? null : context.getVariable(org.eclipse.ui.ISources.ACTIVE_CURRENT_SELECTION_NAME);
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement()
				: null;
		return element instanceof IAdaptable ? ((IAdaptable) element).getAdapter(IResource.class) : null;
	}

	public static IProject getSelectedProject()
	{
		return getSelectedProjectInExplorer();
	}

	public static void showErrorMessage(String title, String message)
	{
		getDisplay().syncExec(() -> org.eclipse.jface.dialogs.MessageDialog.openError(getActiveShell(), title, message));
	}

	/** Asks yes or no, from any thread. */
	public static boolean showPromptDialog(String title, String message)
	{
		boolean[] answer = new boolean[1];
		getDisplay().syncExec(() -> answer[0] = org.eclipse.jface.dialogs.MessageDialog.openQuestion(getActiveShell(),
				title, message));
		return answer[0];
	}

	/** The project of the first element selected in the active window, or null. */
	public static IProject getSelectedProjectInExplorer()
	{
		IResource resource = getSelectedResource();
		return (resource == null) ? null : resource.getProject();
	}

	/** The resource of the first element selected in the active window, or null. */
	public static IResource getSelectedResource()
	{
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		ISelection selection = (window == null) ? null : window.getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection && !selection.isEmpty())
		{
			Object element = ((IStructuredSelection) selection).getFirstElement();
			return (element instanceof IAdaptable) ? ((IAdaptable) element).getAdapter(IResource.class) : null;
		}
		return null;
	}

	/**
	 * Opens a message dialog of the MessageDialog kind on the UI thread; the runnable runs when the user
	 * answers it with OK or Yes.
	 */
	public static void showMessageDialogFromBgThread(final int kind, final String title, final String message,
			final SafeRunnable runnable)
	{
		getDisplay().asyncExec(() -> {
			if (MessageDialog.open(kind, getActiveShell(), title, message, SWT.NONE) && runnable != null)
			{
				SafeRunner.run(runnable);
			}
		});
	}

	/** Opens the address in the workbench's browser. */
	public static void openInBroswer(java.net.URL url, boolean internal, int style) throws PartInitException
	{
		PlatformUI.getWorkbench().getBrowserSupport().createBrowser(style, null, null, null).openURL(url);
	}

	/** Runs the dialog runnable on the UI thread, without waiting for it. */
	public static void showMessageDialogFromBgThread(final SafeMessageDialogRunnable runnable)
	{
		getDisplay().asyncExec(() -> SafeRunner.run(() -> runnable.openMessageDialog()));
	}
}
