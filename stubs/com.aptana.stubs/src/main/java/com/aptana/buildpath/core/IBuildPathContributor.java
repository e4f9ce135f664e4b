// Stand-in for the base IDE's build path contributor: the entries a plug-in adds to every JS build
// path, contributed to com.aptana.stubs.buildPathContributors.
package com.aptana.buildpath.core;

import java.util.List;

public interface IBuildPathContributor
{
	List<IBuildPathEntry> getBuildPathEntries();
}
