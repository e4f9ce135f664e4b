package com.solroro.titanium.mobile.ui.android.wizard;

import org.eclipse.debug.core.ILaunchManager;

/**
 * Extension of the {@link RunOnDeviceHandler} that launches in debug mode.
 */
public class DebugOnDeviceHandler extends RunOnDeviceHandler
{

	/**
	 * Only the launch mode differs; everything else comes from the run handler.
	 */
	@Override
	protected String getLaunchMode()
	{
		return ILaunchManager.DEBUG_MODE;
	}
}
