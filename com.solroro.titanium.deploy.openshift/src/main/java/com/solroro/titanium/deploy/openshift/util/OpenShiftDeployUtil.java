/*
 * Helpers for deploying a project to OpenShift: one reads a user's first domain ID, two read and
 * write the project's remote URL as a persistent project property, and one registers a preview
 * server for the project. The URL written by setProjectRemoteServerUrl is the one
 * getProjectRemoteServerUrl reads back. Each method catches the failures it expects, logs them and
 * returns null, false or nothing instead of throwing.
 */
package com.solroro.titanium.deploy.openshift.util;

import com.solroro.titanium.deploy.openshift.RedHatPlugin;
import com.solroro.titanium.deploy.openshift.server.OpenShiftServer;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.preview.ProjectPreviewUtil;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.IServerManager;
import com.aptana.webserver.core.WebServerCorePlugin;
import com.openshift.client.IDomain;
import com.openshift.client.IUser;

import java.net.URL;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class OpenShiftDeployUtil
{
	/**
	 * Server type requested from the server manager; the result is configured only if it is an
	 * OpenShiftServer.
	 */
	private static final String SERVER_TYPE = "com.solroro.titanium.openshift.server"; //$NON-NLS-1$

	public static String getUserDomain(IUser user)
	{
		if (user != null)
		{
			try
			{
				List<IDomain> domains = user.getDomains();
				// A null or empty domain list yields null, and only the first domain is used.
				if (CollectionsUtil.isEmpty(domains))
				{
					return null;
				}
				return domains.get(0).getId();
			}
			catch (Exception e)
			{
				IdeLog.logError(RedHatPlugin.getDefault(), e);
				return null;
			}
		}
		return null;
	}
	
	public static String getProjectRemoteServerUrl(IProject project) {
		try
		{
			// Returns null when the property has never been set.
			return project.getPersistentProperty(new QualifiedName(RedHatPlugin.getPluginIdentifier(), "openshift.remote.url")); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			IdeLog.logError(RedHatPlugin.getDefault(), e);
			return null;
		}
	}

	public static boolean setProjectRemoteServerUrl(IProject project, String url)
	{
		try
		{
			project.setPersistentProperty(new QualifiedName(RedHatPlugin.getPluginIdentifier(), "openshift.remote.url"), url); //$NON-NLS-1$
			return true;
		}
		catch (CoreException e)
		{
			IdeLog.logError(RedHatPlugin.getDefault(), e);
			return false;
		}
	}

	public static void addOpenShiftPreviewServer(IProject project, String url) 
	{
		IServerManager serverManager = WebServerCorePlugin.getDefault().getServerManager();
		try
		{
			IServer server = serverManager.createServer(SERVER_TYPE);
			if (server instanceof OpenShiftServer)
			{
				OpenShiftServer openshiftServer = (OpenShiftServer) server;
				openshiftServer.setName(project.getName());
				// A malformed url throws here, so the server is neither added nor saved.
				openshiftServer.setBaseURL(new URL(url));
				openshiftServer.setDocumentRootPath(project.getLocation());
				serverManager.add(openshiftServer);
				// Saving after add keeps the new server across sessions.
				WebServerCorePlugin.getDefault().saveServerConfigurations();
				IServer currentProjectServer = ProjectPreviewUtil.getServerConfiguration(project);
				// A preview server the project already has is kept; the new one becomes its
				// default only if none is set, though it stays registered either way.
				if (currentProjectServer == null) 
				{
					ProjectPreviewUtil.setServerConfiguration(project, openshiftServer);
				}
			}
		}
		catch (Exception e)
		{
			IdeLog.logError(RedHatPlugin.getDefault(), e);
		}
	}
}
