package com.solroro.titanium.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.IOUtil;

/**
 * Something the updater can install: an SDK, Node.js, an npm package, a module or a component.
 */
public abstract class TitaniumRelease
{
	/**
	 * Told when a release learns its version; may be called off the UI thread.
	 */
	public interface VersionListener
	{
		void versionRetrieved(String version);
	}

	private final String name;
	private final String version;
	private final String url;
	private final List<VersionListener> listeners = new CopyOnWriteArrayList<VersionListener>();

	public TitaniumRelease(String name, String version, String url)
	{
		this.name = name;
		this.version = version;
		this.url = url;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}

	public String getURL()
	{
		return url;
	}

	public abstract IStatus install(char[] password, IProgressMonitor monitor);

	public boolean isInstalled()
	{
		return false;
	}

	/**
	 * Whether this version, or a newer one, is installed.
	 */
	public boolean isLatest()
	{
		return isInstalled();
	}

	/**
	 * Whether this release applies to this machine and its installed SDKs.
	 */
	public boolean isRelevant()
	{
		return true;
	}

	public boolean isRequired()
	{
		return false;
	}

	public boolean isPasswordRequired()
	{
		return false;
	}

	/**
	 * The progress units its install takes.
	 */
	public int workUnits()
	{
		return 1;
	}

	/**
	 * The release notes as HTML, read from {@link #getReleaseNotesURL()}; null when there are none or they can't be
	 * read.
	 */
	public String getReleaseNotesText()
	{
		String url = getReleaseNotesURL();
		if (url == null)
		{
			return null;
		}
		try (InputStream in = new URL(url).openStream())
		{
			return IOUtil.read(in);
		}
		catch (IOException e)
		{
			IdeLog.logWarning(TitaniumUpdatePlugin.getDefault(), "Unable to read the release notes at " + url); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * The release notes page of the provider contributed for this release's name, or null.
	 */
	public String getReleaseNotesURL()
	{
		GitHubReleaseNotesProvider provider = TitaniumUpdatePlugin.getDefault().getReleaseNotesProvider(name);
		return provider == null ? null : provider.getReleaseNotesURL(version);
	}

	public void addListener(VersionListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(VersionListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public String toString()
	{
		return name + ' ' + version;
	}
}
