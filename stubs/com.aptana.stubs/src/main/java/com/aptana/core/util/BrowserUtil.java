// Stand-in for the base IDE's browser helpers: a browser's version, as the browser registry finds it.
package com.aptana.core.util;

import com.aptana.ui.BrowserManager;

public class BrowserUtil
{
	public static String getBrowserVersion(IBrowserUtil.BrowserInfo info)
	{
		return BrowserManager.getInstance().getBrowserVersion(info);
	}
}
