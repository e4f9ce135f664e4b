/*
 * Sets default-scope preferences under the core plugin's node that turn on the syntax validator
 * for both build and reconcile runs.
 */
package com.solroro.titanium.tss.internal.core.preferences;

import com.aptana.core.build.IBuildParticipant;
import com.aptana.core.build.PreferenceUtil;
import com.aptana.core.util.EclipseUtil;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Enables the TSS syntax validator by default for builds and reconciles.
 */
public class TSSPreferenceInitializer extends AbstractPreferenceInitializer
{

	@Override
	public void initializeDefaultPreferences()
	{

		// The default scope only supplies fallbacks, so values stored in other scopes still take
		// precedence.
		IEclipsePreferences prefs = EclipseUtil.defaultScope().getNode("com.solroro.titanium.tss.core");
		prefs.putBoolean(
				PreferenceUtil.getEnablementPreferenceKey("com.solroro.titanium.tss.core.syntaxValidator",
						IBuildParticipant.BuildType.BUILD), true);
		// Each build type has its own enablement key, so each one is set separately.
		prefs.putBoolean(
				PreferenceUtil.getEnablementPreferenceKey("com.solroro.titanium.tss.core.syntaxValidator",
						IBuildParticipant.BuildType.RECONCILE), true);
	}
}
