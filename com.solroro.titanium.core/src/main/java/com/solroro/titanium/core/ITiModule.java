package com.solroro.titanium.core;

import java.util.Set;

/**
 * A Titanium module with the versions installed for each platform.
 */
public interface ITiModule
{
	String getID();

	String getName();

	/**
	 * @return the module API version of the latest version, or null
	 */
	String getAPIVersion();

	/**
	 * @return where the module is installed (global, project or both)
	 */
	String getTypeString();

	/**
	 * @return the platforms, as a new set
	 */
	Set<String> getAllAvailablePlatforms();

	/**
	 * @return all versions, latest first
	 */
	Set<String> getAllAvailableVersions();

	/**
	 * @param platform
	 *            a platform, or null for all
	 * @param sdkVersion
	 *            an SDK version the versions must support (their <code>minsdk</code>), or null for all
	 * @return the versions, latest first
	 */
	Set<String> getAvailableVersions(String platform, String sdkVersion);
}
