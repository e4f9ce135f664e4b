// Stand-in for the base IDE's JavaScript core: the node package manager and the node.js service of this machine.
package com.aptana.js.core;

import com.aptana.js.core.node.INodeJSService;
import com.aptana.js.core.node.INodePackageManager;

public class JSCorePlugin
{
	private static final JSCorePlugin INSTANCE = new JSCorePlugin();

	private final INodePackageManager packageManager = new INodePackageManager();
	private final INodeJSService nodeJSService = new INodeJSService();

	public static JSCorePlugin getDefault()
	{
		return INSTANCE;
	}

	public INodePackageManager getNodePackageManager()
	{
		return packageManager;
	}

	public INodeJSService getNodeJSService()
	{
		return nodeJSService;
	}
}
