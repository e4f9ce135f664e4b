// Stand-in for the base IDE's Eclipse helpers: the members this product calls.
package com.aptana.core.util;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;

public class EclipseUtil
{
	public static IScopeContext defaultScope()
	{
		return DefaultScope.INSTANCE;
	}

	/** Marks a job as the system's own, so it is not shown to the user. */
	public static void setSystemForJob(Job job)
	{
		job.setSystem(true);
	}

	/** Hands each element of the extension point that the processor supports to it. */
	public static void processConfigurationElements(String pluginId, String extensionPointId,
			IConfigurationElementProcessor processor)
	{
		java.util.Set<String> names = processor.getSupportElementNames();
		for (org.eclipse.core.runtime.IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(pluginId, extensionPointId))
		{
			if (names == null || names.contains(element.getName()))
			{
				processor.processElement(element);
			}
		}
	}

	public static IScopeContext instanceScope()
	{
		return InstanceScope.INSTANCE;
	}

	/** The running product's name, used in messages; empty without a product. */
	/** The system property, or the default when it is not set. */
	public static String getSystemProperty(String key, String defaultValue)
	{
		return System.getProperty(key, defaultValue);
	}

	public static String getSystemProperty(String key)
	{
		return System.getProperty(key);
	}

	/** The version of the running product's plug-in; empty without a product. */
	public static String getStudioVersion()
	{
		IProduct product = Platform.getProduct();
		return product == null ? "" : product.getDefiningBundle().getVersion().toString(); //$NON-NLS-1$
	}

	public static String getStudioPrefix()
	{
		IProduct product = Platform.getProduct();
		return product == null ? "" : product.getName(); //$NON-NLS-1$
	}

	/** True when the system property is set to true. */
	public static boolean isSystemPropertyEnabled(String property)
	{
		return Boolean.getBoolean(property);
	}

	/** The name of the running product; empty without one. */
	public static String getProductName()
	{
		return getStudioPrefix();
	}
}
