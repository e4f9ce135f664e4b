package com.solroro.titanium.mobile.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The status label that stands ahead of a field: an error icon while the field's value is wrong,
 * empty while it is right.
 */
public class FieldStatusHelper
{
	public static Label createStatusLabel(Composite parent, boolean ok, boolean visible)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
		label.setVisible(visible && !ok);
		return label;
	}

	/** Shows the error icon while the field's value is wrong. */
	public static void setStatusLabel(Label label, boolean ok)
	{
		label.setVisible(!ok);
	}
}
