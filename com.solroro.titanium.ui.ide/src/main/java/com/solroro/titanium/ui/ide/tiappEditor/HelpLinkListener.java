/*
 * Opens an information dialog, titled with the constructor's title, that shows the activated link
 * widget's data as text.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Shows the text a help link holds as its data.
 */
public class HelpLinkListener extends HyperlinkAdapter
{
	private String title;

	public HelpLinkListener(String title)
	{
		this.title = title;
	}

	@Override
	public void linkActivated(HyperlinkEvent e)
	{
		Object text = e.widget.getData();
		// A link whose widget holds no data opens no dialog.
		if (text != null)
		{
			MessageDialog.openInformation(e.widget.getDisplay().getActiveShell(), title, text.toString());
		}
	}
}
