package com.solroro.titanium.mobile;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.IMobilePlatform;

/**
 * Detects the platforms a Titanium project has files for: the names of the folders in its
 * {@code Resources} and {@code build} folders (such as "android", "iphone", "mobileweb"). Callers
 * keep the names that are among {@link #getAllPossibleTargets()}.
 */
public class MobileDeployTargetsDetector
{
	public static Set<String> detect(IPath projectLocation)
	{
		Set<String> targets = new HashSet<String>();
		for (String folder : new String[] { "Resources", "build" }) //$NON-NLS-1$ //$NON-NLS-2$
		{
			File[] children = projectLocation.append(folder).toFile().listFiles(File::isDirectory);
			if (children != null)
			{
				for (File child : children)
				{
					targets.add(child.getName());
				}
			}
		}
		return targets;
	}

	/** The built-in deploy targets and the types of the contributed mobile platforms. */
	public static Set<String> getAllPossibleTargets()
	{
		Set<String> targets = new HashSet<String>(Arrays.asList("android", "blackberry", "ipad", "iphone")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (IMobilePlatform platform : TitaniumCorePlugin.getDefault().getMobilePlatformRegistry().getAllPlatforms())
		{
			targets.add(platform.getType());
		}
		return targets;
	}
}
