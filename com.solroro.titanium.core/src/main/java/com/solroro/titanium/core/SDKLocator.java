package com.solroro.titanium.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Finds the SDK versions installed under one SDK folder. Subclasses fill the entities in
 * {@link #initialize(IPath)}, which runs on first use.
 */
public abstract class SDKLocator
{
	private final IPath sdkPath;
	private List<SDKEntity> entities;

	/**
	 * Set by {@link #initialize(IPath)}; OK when it is left unset.
	 */
	protected IStatus initializationStatus;

	public SDKLocator(IPath sdkPath)
	{
		this.sdkPath = sdkPath;
	}

	/**
	 * Looks up the SDKs under the given folder and adds one entity per version found.
	 */
	protected abstract void initialize(IPath sdkPath);

	protected void addEntity(SDKEntity entity)
	{
		entities.add(entity);
	}

	protected synchronized void lazyInitialize()
	{
		if (entities == null)
		{
			entities = new ArrayList<SDKEntity>();
			initializationStatus = Status.OK_STATUS;
			initialize(sdkPath);
			Collections.sort(entities, (a, b) -> compareVersions(a.getVersion(), b.getVersion()));
		}
	}

	public IStatus getInitializationStatus()
	{
		lazyInitialize();
		return initializationStatus;
	}

	/**
	 * The SDKs found, oldest version first.
	 */
	public List<SDKEntity> getAvailable()
	{
		lazyInitialize();
		return Collections.unmodifiableList(entities);
	}

	/**
	 * The newest SDK, or null when none is installed.
	 */
	public SDKEntity getLatestVersion()
	{
		List<SDKEntity> available = getAvailable();
		return available.isEmpty() ? null : available.get(available.size() - 1);
	}

	/**
	 * The SDK with exactly this version, or null.
	 */
	public SDKEntity findVersion(String version)
	{
		for (SDKEntity entity : getAvailable())
		{
			if (entity.getVersion().equals(version))
			{
				return entity;
			}
		}
		return null;
	}

	public IPath getSDKPath()
	{
		return sdkPath;
	}

	/**
	 * Forgets what was found, so the next call looks again.
	 */
	public synchronized void reset()
	{
		entities = null;
		initializationStatus = null;
	}

	/**
	 * Compares dotted versions such as "3.1.0.GA" number by number; a qualifier after the third
	 * number compares as text.
	 */
	public static int compareVersions(String v1, String v2)
	{
		return parseVersion(v1).compareTo(parseVersion(v2));
	}

	private static Version parseVersion(String version)
	{
		String[] parts = (version == null ? "" : version).split("\\.", 4); //$NON-NLS-1$ //$NON-NLS-2$
		int[] numbers = new int[3];
		for (int i = 0; i < 3 && i < parts.length; i++)
		{
			try
			{
				numbers[i] = Integer.parseInt(parts[i].replaceAll("[^0-9].*", "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (NumberFormatException e)
			{
				numbers[i] = 0;
			}
		}
		return new Version(numbers[0], numbers[1], numbers[2], parts.length > 3 ? parts[3].replaceAll("[^A-Za-z0-9_-]", "_") : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
