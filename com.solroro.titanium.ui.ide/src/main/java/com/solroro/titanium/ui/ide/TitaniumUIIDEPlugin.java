package com.solroro.titanium.ui.ide;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Titanium IDE UI plug-in.
 */
public class TitaniumUIIDEPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.ui.ide"; //$NON-NLS-1$

	private static TitaniumUIIDEPlugin plugin;

	private FormColors formColors;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		if (formColors != null)
		{
			formColors.dispose();
			formColors = null;
		}
		plugin = null;
		super.stop(context);
	}

	public static TitaniumUIIDEPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * An image of this plug-in by its path, kept in the plug-in's image registry.
	 */
	public static Image getImage(String path)
	{
		Image image = getDefault().getImageRegistry().get(path);
		if (image == null)
		{
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
			if (descriptor == null)
			{
				return null;
			}
			getDefault().getImageRegistry().put(path, descriptor);
			image = getDefault().getImageRegistry().get(path);
		}
		return image;
	}

	/**
	 * The form colors the plug-in's form editors share.
	 */
	public synchronized FormColors getFormColors(Display display)
	{
		if (formColors == null)
		{
			formColors = new FormColors(display);
			formColors.markShared();
		}
		return formColors;
	}
}
