// Stand-in for the base IDE's build path entry: a named location whose scripts join a project's JS
// build path.
package com.aptana.buildpath.core;

import java.net.URI;

public interface IBuildPathEntry
{
	String getDisplayName();

	URI getPath();
}
