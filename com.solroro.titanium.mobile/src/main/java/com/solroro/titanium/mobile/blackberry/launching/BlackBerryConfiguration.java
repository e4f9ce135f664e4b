/*
 * Holds the device settings of a BlackBerry run (debug token path, device IP, device password) on
 * top of the project and SDK data of its superclass. BlackBerryLaunchConfigurationUtil copies
 * these values into a new installer launch configuration.
 */
package com.solroro.titanium.mobile.blackberry.launching;

import org.eclipse.core.resources.IProject;

import com.solroro.titanium.mobile.PlatformPackageConfiguration;

/**
 * The BlackBerry settings of a packaging or device run of one project.
 */
public class BlackBerryConfiguration extends PlatformPackageConfiguration
{
	private String debugTokenPath;
	private String deviceIP;
	/**
	 * Starts as null and is only filled by its setter.
	 */
	private String devicePassword;

	public BlackBerryConfiguration()
	{
	}

	public BlackBerryConfiguration(IProject project)
	{
		super(project);
	}

	public String getDebugTokenPath()
	{
		return debugTokenPath;
	}

	public void setDebugTokenPath(String debugTokenPath)
	{
		this.debugTokenPath = debugTokenPath;
	}

	public String getDeviceIP()
	{
		return deviceIP;
	}

	public void setDeviceIP(String deviceIP)
	{
		this.deviceIP = deviceIP;
	}

	public String getDevicePassword()
	{
		return devicePassword;
	}

	public void setDevicePassword(String devicePassword)
	{
		this.devicePassword = devicePassword;
	}
}
