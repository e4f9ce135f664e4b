package com.solroro.titanium.update;

import java.text.MessageFormat;

/**
 * Release notes kept on GitHub: the URL template's {0} is the version. The system property
 * titanium.githubUrl, when set, takes the place of https://github.com in it.
 */
public class GitHubReleaseNotesProvider
{
	private static final String GITHUB = "https://github.com"; //$NON-NLS-1$

	private final String urlTemplate;

	public GitHubReleaseNotesProvider(String urlTemplate)
	{
		this.urlTemplate = urlTemplate;
	}

	public String getReleaseNotesURL(String version)
	{
		String url = MessageFormat.format(urlTemplate, version);
		String base = System.getProperty("titanium.githubUrl"); //$NON-NLS-1$
		return base != null && url.startsWith(GITHUB) ? base + url.substring(GITHUB.length()) : url;
	}
}
