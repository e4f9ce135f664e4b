// Stand-in for the base IDE's SWT helpers: the members this product calls.
package com.aptana.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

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

	/** The colour error texts are drawn in. */
	public static Color getErrorColor()
	{
		return Display.getDefault().getSystemColor(SWT.COLOR_RED);
	}

	/** The font's data with the bold style added. */
	public static FontData[] boldFont(Font font)
	{
		FontData[] datas = font.getFontData();
		for (FontData data : datas)
		{
			data.setStyle(data.getStyle() | SWT.BOLD);
		}
		return datas;
	}
}
