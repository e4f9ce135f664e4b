// Stand-in for the base IDE's browser provider: the web browsers and their versions.
package com.aptana.ui;

import java.util.List;

import com.aptana.core.util.IBrowserUtil.BrowserInfo;

public interface IBrowserProvider
{
	List<BrowserInfo> getWebBrowsers();

	String getBrowserVersion(BrowserInfo browser);
}
