package com.solroro.titanium.rcp.internal;

import org.eclipse.swt.widgets.Shell;

/**
 * The platform's proxy entry dialog, editing the splash's {@link ProxyData}.
 */
public class ProxyEntryDialog extends org.eclipse.ui.internal.net.ProxyEntryDialog
{
	public ProxyEntryDialog(Shell parentShell, ProxyData data, String[] addedTypes, String title)
	{
		super(parentShell, data, addedTypes, title);
	}

	@Override
	public ProxyData getValue()
	{
		return (ProxyData) super.getValue();
	}
}
