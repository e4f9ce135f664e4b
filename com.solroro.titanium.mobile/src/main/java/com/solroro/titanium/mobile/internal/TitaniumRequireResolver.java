/*
 * Resolves a CommonJS require() module id to a file path in Titanium mobile projects. resolve
 * tries each source in turn and returns the first hit. First it tries a path relative to the
 * current directory when the id starts with a dot. Next come the project's Resources folder and
 * its platform subfolders, then the newest version under the project's modules/commonjs, and
 * finally the newest version under the mobile SDK's modules/commonjs. applies limits the resolver
 * to projects with the mobile nature whose current directory lies under Resources.
 */
package com.solroro.titanium.mobile.internal;

import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.js.core.inferencing.AbstractRequireResolver;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("nls")
public class TitaniumRequireResolver extends AbstractRequireResolver
{

	public TitaniumRequireResolver()
	{
		super();
	}

	public IPath resolve(String moduleId, IProject project, IPath currentDirectory, IPath indexRoot)
	{
		IPath modulePath = Path.fromPortableString(moduleId);
		// A missing extension defaults to js, so foo becomes foo.js. The relative and Resources
		// lookups use this path with the extension.
		if (modulePath.getFileExtension() == null)
		{
			modulePath = modulePath.addFileExtension("js");
		}
		if (moduleId.startsWith("."))
		{
			// module id is a relative path...try relative to current path
			IPath possible = currentDirectory.append(modulePath);
			if (possible.toFile().exists())
			{
				return possible;
			}
		}
		IPath result = loadFromResources(project, modulePath);
		if (result != null)
		{
			return result;
		}
		// The project and SDK module lookups take the raw moduleId, without the added extension,
		// as a directory name.
		result = loadProjectModule(project, moduleId);
		if (result != null)
		{
			return result;
		}
		return loadGlobalModule(moduleId);
	}

	private IPath loadProjectModule(IProject project, String moduleId)
	{
		IPath modulesDir = project.getLocation().append("modules");
		IPath commonJSModulesDir = modulesDir.append("commonjs");
		IPath moduleVersionsDir = commonJSModulesDir.append(moduleId);
		// If the directory lists no entries, no project module matches and resolution falls
		// through to the SDK lookup.
		String[] versions = moduleVersionsDir.toFile().list();
		if (ArrayUtil.isEmpty(versions))
		{
			return null;
		}
		sortVersions(versions);
		// get latest version
		// Versions are sorted ascending by their dot-separated parts, so the last entry is the latest.
		IPath correctDir = moduleVersionsDir.append(versions[versions.length - 1]);
		return loadAsDirectory(correctDir);
	}

	private IPath loadFromResources(IProject project, IPath modulePath)
	{
		// search Resources/{modulePath} or /Resources/{platform}/{modulePath}
		IFolder resources = project.getFolder("Resources");
		// The search order is fixed: the Resources root first, then iphone, android, mobileweb and
		// blackberry. A file at the root therefore shadows a platform-specific one.
		IFolder iphone = resources.getFolder("iphone");
		IFolder android = resources.getFolder("android");
		IFolder mobileweb = resources.getFolder("mobileweb");
		IFolder blackberry = resources.getFolder("blackberry");
		List<IFolder> folders = CollectionsUtil.newList(resources, iphone, android, mobileweb, blackberry);
		for (IFolder folder : folders)
		{
			IPath potential = folder.getLocation().append(modulePath);
			if (potential.toFile().exists())
			{
				return potential;
			}
		}
		return null;
	}

	protected IPath loadGlobalModule(String moduleId)
	{
		// Find in the SDK's global modules directory
		TitaniumMobileSDKLocator sdkLocator = getTitaniumSDKLocator();
		IPath sdkPath = sdkLocator.getSDKPath();
		IPath modulesDir = sdkPath.append("modules");
		IPath commonJSModulesDir = modulesDir.append("commonjs");
		IPath moduleVersionsDir = commonJSModulesDir.append(moduleId);
		String[] versions = moduleVersionsDir.toFile().list();
		if (ArrayUtil.isEmpty(versions))
		{
			return null;
		}
		sortVersions(versions);
		// get latest version
		// Versions are sorted ascending by their dot-separated parts, so the last entry is the latest.
		IPath correctDir = moduleVersionsDir.append(versions[versions.length - 1]);
		return loadAsDirectory(correctDir);
	}

	/**
	 * Sorts the array in place in ascending order, comparing dot-separated parts in pairs and
	 * padding the shorter version with 0. When both parts are all digits they compare as
	 * BigInteger, so large numbers cannot overflow and 10 sorts after 9. Any other pair compares
	 * as plain strings. Example: 1.10.0 and 1.9.2 first differ at the second part, and 10 > 9, so
	 * 1.10.0 sorts last. Ties such as 1.2 and 1.2.0 fall back to whole-string order, which puts
	 * 1.2 first.
	 */
	private static void sortVersions(String[] versions)
	{
		Arrays.sort(versions, new Comparator<String>()
		{
			public int compare(String a, String b)
			{
				String[] pa = a.split("\\.");
				String[] pb = b.split("\\.");
				int len = Math.max(pa.length, pb.length);
				for (int i = 0; i < len; i++)
				{
					String x = i < pa.length ? pa[i] : "0";
					String y = i < pb.length ? pb[i] : "0";
					int c;
					if (x.matches("\\d+") && y.matches("\\d+"))
					{
						c = new BigInteger(x).compareTo(new BigInteger(y));
					}
					else
					{
						c = x.compareTo(y);
					}
					if (c != 0)
					{
						return c;
					}
				}
				return a.compareTo(b);
			}
		});
	}

	/**
	 * This method is protected, so subclasses can supply a different locator for the SDK module
	 * lookup.
	 */
	protected TitaniumMobileSDKLocator getTitaniumSDKLocator()
	{
		return TitaniumMobileSDKLocator.getInstance();
	}

	public boolean applies(IProject project, IPath currentDirectory, IPath indexRoot)
	{
		try
		{
			// A CoreException from the nature check, for example on a closed or missing project,
			// is logged, and the method returns false.
			if (project == null || !project.hasNature("com.solroro.titanium.mobile.nature"))
			{
				return false;
			}
			IPath resourcesDir = project.getLocation().append("Resources");
			return resourcesDir.isPrefixOf(currentDirectory);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
			return false;
		}
	}

}
