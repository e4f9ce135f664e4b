package com.solroro.titanium.core;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.NodeList;

/**
 * Placeholder, drop on merge: the tiapp.xml view of a project, only getSDKVersion().
 */
public class TitaniumProject
{
	private final IProject project;

	public TitaniumProject(IProject project)
	{
		this.project = project;
	}

	public String getSDKVersion()
	{
		try
		{
			NodeList nodes = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(project.getLocation().append("tiapp.xml").toFile()).getElementsByTagName("sdk-version"); //$NON-NLS-1$ //$NON-NLS-2$
			return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
