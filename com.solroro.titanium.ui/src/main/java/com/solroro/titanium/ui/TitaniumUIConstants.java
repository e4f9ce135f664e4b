package com.solroro.titanium.ui;

import org.eclipse.swt.graphics.Image;

/**
 * The platform images of this plug-in (icons/platforms/&lt;platform&gt;.png).
 */
public final class TitaniumUIConstants
{
	private TitaniumUIConstants()
	{
	}

	public static Image getImageFor(String platform)
	{
		return TitaniumUIPlugin.getImage("/icons/platforms/" + platform + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The same image on every operating system.
	 */
	public static Image getImageFor(String platform, boolean isMacOSX)
	{
		return getImageFor(platform);
	}
}
