package com.solroro.titanium.update;

import java.util.List;

/**
 * The releases of the providers contributed for each release type.
 */
public interface ITitaniumReleaseProviderManager
{
	enum ReleaseType
	{
		MODULE, COMPONENT
	}

	/**
	 * The releases of all providers of this type, fetched once until {@link #resetProvider(ReleaseType)}.
	 */
	List<TitaniumRelease> getReleases(ReleaseType type);

	void resetProvider(ReleaseType type);
}
