// Stand-in for the base IDE's diagnostic window: Help > Diagnostic Log shows every contributed log
// in one read-only text.
package com.aptana.ui.diagnostic;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.handlers.HandlerUtil;

import com.aptana.core.diagnostic.DiagnosticManager;

public class DiagnosticLogHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event)
	{
		final String log = DiagnosticManager.getLog();
		new Dialog(HandlerUtil.getActiveShell(event))
		{
			@Override
			protected void configureShell(Shell shell)
			{
				super.configureShell(shell);
				shell.setText("Diagnostic Log"); //$NON-NLS-1$
			}

			@Override
			protected Control createDialogArea(Composite parent)
			{
				Composite area = (Composite) super.createDialogArea(parent);
				Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
				text.setText(log);
				GridDataFactory.fillDefaults().grab(true, true).hint(640, 420).applyTo(text);
				return area;
			}

			@Override
			protected void createButtonsForButtonBar(Composite parent)
			{
				createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
			}
		}.open();
		return null;
	}
}
