/*
 * Gives the GitHub release-notes provider the Alloy changelog address pattern, which keeps a {0}
 * placeholder in its path.
 */
package com.solroro.titanium.alloy.internal.ui.releaseNotes;

import com.solroro.titanium.update.GitHubReleaseNotesProvider;

public class AlloyReleaseNotesProvider extends GitHubReleaseNotesProvider
{

	private static final String RELEASE_NOTES_URL = "https://github.com/appcelerator/alloy/blob/{0}/CHANGELOG.md";

	public AlloyReleaseNotesProvider()
	{
		super(RELEASE_NOTES_URL);
	}

}
