// Stand-in for the base IDE's build participant type: the build kinds a validator is enabled for.
package com.aptana.core.build;

public interface IBuildParticipant
{
	enum BuildType
	{
		BUILD, RECONCILE
	}
}
