// Stand-in for the base IDE's message dialog whose message may hold <a> links.
package com.aptana.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class HyperlinkMessageDialog extends MessageDialog
{
	private final String linkMessage;
	private final String toggleMessage;
	private boolean toggleState;

	public HyperlinkMessageDialog(Shell parentShell, String title, Image image, String message, int kind,
			String[] buttonLabels, int defaultIndex, String toggleMessage)
	{
		super(parentShell, title, image, null, toMessageKind(kind), defaultIndex, buttonLabels);
		this.linkMessage = message;
		this.toggleMessage = toggleMessage;
	}

	/** An information dialog with an OK button; its message may hold links. */
	public static void openInformation(Shell parentShell, String title, String message)
	{
		new HyperlinkMessageDialog(parentShell, title, null, message, SWT.ICON_INFORMATION, getButtonLabels(1), 0,
				null).open();
	}

	/**
	 * The labels of the buttons for a dialog kind: 1 gives OK alone, 2 OK and Cancel, 3 Yes and No.
	 */
	public static String[] getButtonLabels(int kind)
	{
		switch (kind)
		{
			case 2:
				return new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
			case 3:
				return new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
			default:
				return new String[] { IDialogConstants.OK_LABEL };
		}
	}

	private static int toMessageKind(int kind)
	{
		switch (kind)
		{
			case SWT.ICON_ERROR:
				return ERROR;
			case SWT.ICON_WARNING:
				return WARNING;
			case SWT.ICON_QUESTION:
				return QUESTION;
			case SWT.ICON_INFORMATION:
				return INFORMATION;
			default:
				return kind;
		}
	}

	@Override
	protected Control createMessageArea(Composite composite)
	{
		Control area = super.createMessageArea(composite);
		Link link = new Link(composite, SWT.WRAP);
		link.setText(linkMessage == null ? "" : linkMessage); //$NON-NLS-1$
		link.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		((GridData) link.getLayoutData()).widthHint = convertHorizontalDLUsToPixels(
				IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		link.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				openLink(e);
			}
		});
		return area;
	}

	@Override
	protected Control createCustomArea(Composite parent)
	{
		if (toggleMessage == null)
		{
			return null;
		}
		final Button toggle = new Button(parent, SWT.CHECK);
		toggle.setText(toggleMessage);
		toggle.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				toggleState = toggle.getSelection();
			}
		});
		return toggle;
	}

	public boolean getToggleState()
	{
		return toggleState;
	}

	protected void openLink(SelectionEvent e)
	{
	}
}
