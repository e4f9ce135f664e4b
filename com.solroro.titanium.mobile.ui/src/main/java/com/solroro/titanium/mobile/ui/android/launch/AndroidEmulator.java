/*
 * Models the Android emulator as one shared launch object built on the generic emulator launch. It
 * copies SDK version, ABI, screen type and arguments from the caller's property map onto the
 * launch configuration the base class creates. When comparing configurations it checks SDK
 * version, ABI and screen type on top of the base checks. It also inserts a fixed pause before the
 * base class's startup wait.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.mobile.android.launching.Messages;
import com.solroro.titanium.mobile.internal.AbstractEmulatorLaunch;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * The singleton emulator launch class for Android.
 * 
 */
public final class AndroidEmulator extends AbstractEmulatorLaunch
{

	private static AndroidEmulator instance;

	private AndroidEmulator()
	{
		super(Messages.AndroidEmulator_emulatorName);
	}

	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public static AndroidEmulator getInstance()
	{
		if (instance == null)
		{
			instance = new AndroidEmulator();
		}
		return instance;
	}

	protected String getLaunchConfigurationTypeId()
	{
		return IAndroidLaunchConfigurationUIConstants.ID_ANDROID_EMULATOR_LAUNCH_CONFIGURATION_TYPE;
	}

	@Override
	protected ILaunch waitForStartup(ILaunch launch)
	{
		// Wait ten seconds before the regular startup wait.
		try
		{
			// Pauses for 10000 ms. If the sleep is interrupted, the interrupt flag is restored and
			// the regular wait below still runs.
			Thread.sleep(10000);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return super.waitForStartup(launch);
	}

	@Override
	protected ILaunchConfigurationWorkingCopy createEmulatorLaunchConfiguration(IProject project,
			Map<String, String> properties) throws CoreException
	{
		ILaunchConfigurationWorkingCopy workingCopy = super.createEmulatorLaunchConfiguration(project, properties);
		// A key absent from properties stores null for that attribute.
		workingCopy.setAttribute("sdk_version", properties.get("sdk_version"));
		workingCopy.setAttribute("abi", properties.get("abi"));
		workingCopy.setAttribute("screen_type",
				properties.get("screen_type"));
		workingCopy.setAttribute("arguments",
				properties.get("arguments"));
		return workingCopy;
	}

	@Override
	protected boolean sameConfiguration(ILaunchConfiguration configuration, ILaunchConfiguration otherConfiguration)
			throws CoreException
	{
		// The arguments attribute is not compared, so two configurations that differ only in
		// arguments count as the same.
		if (super.sameConfiguration(configuration, otherConfiguration)
				&& sameConfigurationAttribute(configuration, otherConfiguration, "sdk_version")
				&& sameConfigurationAttribute(configuration, otherConfiguration, "abi")
				&& sameConfigurationAttribute(configuration, otherConfiguration,
						"screen_type"))
		{
			return true;
		}
		return false;
	}
}
