package com.solroro.titanium.mobile.android.launching;

import java.net.InetSocketAddress;

import com.aptana.js.debug.core.v8.V8DebugHost;

/**
 * The V8 debugger of an app on the Android emulator, at the address it listens on.
 */
public class AndroidV8DebugHost extends V8DebugHost
{
	public AndroidV8DebugHost(InetSocketAddress address)
	{
		super(address);
	}
}
