// Stand-in for the base IDE's SWT helpers: the members this product calls.
package com.aptana.ui.util;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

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
}
