package com.solroro.titanium.mobile.iphone;

/**
 * iOS packaging settings.
 */
public class IOSConfiguration
{
	/** The packaging output: an .app folder or an .ipa file. */
	public enum OUTPUT_FORMAT
	{
		APP, IPA
	}
}
