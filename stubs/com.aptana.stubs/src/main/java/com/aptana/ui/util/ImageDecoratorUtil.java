// Stand-in for the base IDE's wizard banner decorator: the banner is used as it is.
package com.aptana.ui.util;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImageDecoratorUtil
{
	public static ImageDescriptor getCompositeWizbanDescriptor(ImageDescriptor descriptor)
	{
		return descriptor;
	}
}
