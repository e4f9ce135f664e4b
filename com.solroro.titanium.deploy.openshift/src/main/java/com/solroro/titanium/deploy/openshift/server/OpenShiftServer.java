package com.solroro.titanium.deploy.openshift.server;

import com.aptana.webserver.core.IServer;

import java.net.URL;

import org.eclipse.core.runtime.IPath;

/**
 * The web server of an OpenShift application: its base URL serves the files of the project's document root.
 * Server type com.solroro.titanium.openshift.server.
 */
public class OpenShiftServer implements IServer
{
	private String name;
	private URL baseURL;
	private IPath documentRootPath;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setBaseURL(URL baseURL)
	{
		this.baseURL = baseURL;
	}

	public void setDocumentRootPath(IPath documentRootPath)
	{
		this.documentRootPath = documentRootPath;
	}
}
