package com.solroro.titanium.mobile.launching;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;

import com.aptana.js.debug.core.internal.model.JSDebugProcess;

/**
 * The debug process of a Titanium app in a launch.
 */
public class TitaniumJSDebugProcess extends JSDebugProcess
{
	public TitaniumJSDebugProcess(ILaunch launch, String label, Map<String, String> attributes)
	{
		super(launch, label, attributes);
	}
}
