// Stand-in for the base IDE's SWT helpers: the members this product calls.
package com.aptana.ui.util;

import java.util.Collection;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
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

	public static FontData[] resizeFont(FontData[] datas, int delta)
	{
		for (FontData data : datas)
		{
			data.setHeight(data.getHeight() + delta);
		}
		return datas;
	}

	public static FontData[] italicizedFont(Font font)
	{
		FontData[] datas = font.getFontData();
		for (FontData data : datas)
		{
			data.setStyle(data.getStyle() | SWT.ITALIC);
		}
		return datas;
	}

	public static boolean isControlDisposed(Control control)
	{
		return control == null || control.isDisposed();
	}

	/**
	 * An image of the plug-in's bundle by its path, kept in the JFace image registry; null when the file is missing.
	 */
	public static Image getImage(Plugin plugin, String path)
	{
		return getImage(plugin.getBundle().getSymbolicName() + '/' + path, null);
	}

	/**
	 * The image kept under the plug-in and key, made from the descriptor the first time.
	 */
	public static Image getImage(Plugin plugin, String key, ImageDescriptor descriptor)
	{
		return getImage(plugin.getBundle().getSymbolicName() + '/' + key, descriptor);
	}

	/**
	 * An image by "&lt;bundle id&gt;/&lt;path in the bundle&gt;".
	 */
	public static Image getImage(IPath path)
	{
		return path == null ? null : getImage(path.toString(), null);
	}

	private static Image getImage(String key, ImageDescriptor descriptor)
	{
		ImageRegistry registry = JFaceResources.getImageRegistry();
		Image image = registry.get(key);
		if (image == null)
		{
			if (descriptor == null)
			{
				IPath path = new Path(key);
				java.net.URL url = FileLocator.find(Platform.getBundle(path.segment(0)), path.removeFirstSegments(1), null);
				if (url == null)
				{
					return null;
				}
				descriptor = ImageDescriptor.createFromURL(url);
			}
			registry.put(key, descriptor);
			image = registry.get(key);
		}
		return image;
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
