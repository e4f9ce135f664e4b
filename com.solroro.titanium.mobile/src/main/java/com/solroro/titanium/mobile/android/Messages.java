/*
 * Localized strings live in public static fields, which NLS fills from the messages bundle when
 * the class loads.
 */
package com.solroro.titanium.mobile.android;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.android.messages"; //$NON-NLS-1$
	public static String UTF8EncodingMarkerResolutionGenerator_ConversionJobName;
	public static String UTF8EncodingMarkerResolutionGenerator_QuickFixLabel;
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps instances from being made, since only the static fields are
	 * used.
	 */
	private Messages()
	{
	}
}
