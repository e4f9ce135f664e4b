// Stand-in for the base IDE's information popup: a message whose <a> link runs an action.
package com.aptana.ui.dialogs;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class GenericInfoPopupDialog extends PopupDialog
{
	private final String message;
	private final Runnable action;

	public GenericInfoPopupDialog(Shell parent, String title, String message, Runnable action)
	{
		super(parent, PopupDialog.INFOPOPUP_SHELLSTYLE, false, false, false, false, false, title, null);
		this.message = message;
		this.action = action;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		Link link = new Link(area, SWT.WRAP);
		link.setText(message);
		link.addListener(SWT.Selection, e -> {
			close();
			if (action != null)
			{
				action.run();
			}
		});
		return area;
	}
}
