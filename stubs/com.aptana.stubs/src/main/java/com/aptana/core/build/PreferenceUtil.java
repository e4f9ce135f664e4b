// Stand-in for the base IDE's build preference keys.
package com.aptana.core.build;

public class PreferenceUtil
{
	public static String getEnablementPreferenceKey(String participantId, IBuildParticipant.BuildType type)
	{
		return participantId + '.' + type.name().toLowerCase() + ".enable";
	}
}
