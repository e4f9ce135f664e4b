package com.solroro.titanium.alloy.core;

import java.net.URI;

import org.eclipse.core.runtime.Path;

import com.aptana.core.util.StringUtil;

/**
 * Facts about the files of Alloy projects.
 */
public class AlloyUtil
{
	private static final String VIEWS_FOLDER = "/app/views/"; //$NON-NLS-1$

	/**
	 * The Titanium type an Alloy view tag stands for: the tag in its namespace, which is Ti.UI when the element names
	 * none (a Window tag is Ti.UI.Window).
	 */
	public static String getFullyQualifiedTypeName(String tagName, String namespace)
	{
		return (StringUtil.isEmpty(namespace) ? "Ti.UI" : namespace) + '.' + tagName; //$NON-NLS-1$
	}

	/**
	 * True for the XML files under app/views of an Alloy project.
	 */
	public static boolean isView(URI location)
	{
		String path = location == null ? null : location.getPath();
		if (path == null || !path.endsWith(".xml")) //$NON-NLS-1$
		{
			return false;
		}
		int views = path.lastIndexOf(VIEWS_FOLDER);
		return views >= 0 && AlloyProjectNature.hasAlloyProjectType(Path.fromOSString(path.substring(0, views)));
	}
}
