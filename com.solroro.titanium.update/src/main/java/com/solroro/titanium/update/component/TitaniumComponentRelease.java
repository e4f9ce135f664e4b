package com.solroro.titanium.update.component;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.update.TitaniumRelease;

/**
 * A release from a provider's list: it names the platforms and operating systems it is for.
 */
public abstract class TitaniumComponentRelease extends TitaniumRelease
{
	protected String id;
	protected List<String> platforms;
	protected List<String> os;
	protected String releaseNotesURL;
	protected boolean required;

	public TitaniumComponentRelease(String name, String description, String id, List<String> platforms,
			List<String> os, String version, String url, String releaseNotesURL, boolean required)
	{
		super(name, version, url);
		this.id = id;
		this.platforms = platforms;
		this.os = os;
		this.releaseNotesURL = releaseNotesURL;
		this.required = required;
	}

	@Override
	public boolean isRequired()
	{
		return required;
	}

	@Override
	public String getReleaseNotesURL()
	{
		return releaseNotesURL;
	}

	/**
	 * This machine's name in the lists' os field: osx, win32 or linux.
	 */
	protected String ourOS()
	{
		return Platform.OS_MACOSX.equals(Platform.getOS()) ? "osx" : Platform.getOS(); //$NON-NLS-1$
	}

	/**
	 * The Titanium SDK home.
	 */
	protected IPath getTitaniumSDKRoot()
	{
		return TitaniumMobileSDKLocator.getInstance().getSDKPath();
	}
}
