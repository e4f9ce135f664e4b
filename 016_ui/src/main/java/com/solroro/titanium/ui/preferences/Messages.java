package com.solroro.titanium.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.preferences.messages"; //$NON-NLS-1$

	public static String TitaniumUpdatesPreferencePage_Beta;

	public static String TitaniumUpdatesPreferencePage_InstallUpdatesType;

	public static String TitaniumUpdatesPreferencePage_Nightly;

	public static String TitaniumUpdatesPreferencePage_ReleaseCandidate;

	public static String TitaniumUpdatesPreferencePage_SelectUpdatesPreference;

	public static String TitaniumUpdatesPreferencePage_SelectUpdateStreamLabel;

	public static String TitaniumUpdatesPreferencePage_Stable;

	public static String TitaniumUpdatesPreferencePage_UnexpectedError;

	public static String TitaniumUpdatesPreferencePage_UpdateStudioMessage;

	public static String TitaniumUpdatesPreferencePage_UpdateStudioTitle;

	public static String ProductP2Repository_TitaniumStudioProductName;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
