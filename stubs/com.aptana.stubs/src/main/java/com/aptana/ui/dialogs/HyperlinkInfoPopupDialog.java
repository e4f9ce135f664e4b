// Stand-in for the base IDE's information popup with links: a message whose <a> links go to the listener
// (the event's text is the link's href).
package com.aptana.ui.dialogs;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class HyperlinkInfoPopupDialog extends PopupDialog
{
	private final String message;
	private final SelectionListener listener;

	public HyperlinkInfoPopupDialog(Shell parent, String title, String message, SelectionListener listener)
	{
		super(parent, PopupDialog.INFOPOPUP_SHELLSTYLE, true, false, false, false, false, title, null);
		this.message = message;
		this.listener = listener;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		Link link = new Link(area, SWT.WRAP);
		link.setText(message);
		link.addSelectionListener(listener);
		return area;
	}
}
