// Stand-in for the base IDE's SWT helpers: the members this product calls.
package com.aptana.ui.util;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SWTUtils
{
	public static FontData[] resizeFont(Font font, int delta)
	{
		FontData[] datas = font.getFontData();
		for (FontData data : datas)
		{
			data.setHeight(data.getHeight() + delta);
		}
		return datas;
	}

	/**
	 * Shows or hides a control; a hidden control in a grid takes no room.
	 */
	public static void setVisiblity(Control control, boolean visible)
	{
		control.setVisible(visible);
		Object data = control.getLayoutData();
		if (data instanceof GridData)
		{
			((GridData) data).exclude = !visible;
		}
	}

	public static FontData[] boldFont(Font font)
	{
		FontData[] datas = font.getFontData();
		for (FontData data : datas)
		{
			data.setStyle(data.getStyle() | SWT.BOLD);
		}
		return datas;
	}

	public static Color getErrorColor()
	{
		return Display.getDefault().getSystemColor(SWT.COLOR_RED);
	}

	/** Gives every control in a grid the width of the widest. */
	public static void resizeControlWidthInGrid(Collection<? extends Control> controls)
	{
		int width = 0;
		for (Control control : controls)
		{
			width = Math.max(width, control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		}
		for (Control control : controls)
		{
			if (control.getLayoutData() instanceof GridData)
			{
				((GridData) control.getLayoutData()).widthHint = width;
			}
		}
	}

	/** Reserves the label's width in the error font, so switching fonts does not move the layout. */
	public static void updateErrorLabelWidth(Label label, Font errorFont)
	{
		Font font = label.getFont();
		label.setFont(errorFont);
		int width = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		label.setFont(font);
		GridData data = label.getLayoutData() instanceof GridData ? (GridData) label.getLayoutData() : new GridData();
		data.widthHint = width;
		label.setLayoutData(data);
	}

	/** The label in its normal font and colour when ok, else in the error font and colour. */
	public static void updateLabelStatus(Label label, Font errorFont, Color errorColor, boolean ok)
	{
		label.setFont(ok ? null : errorFont);
		label.setForeground(ok ? null : errorColor);
	}
}
