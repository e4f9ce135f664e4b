/*
 * Builds a two-line plain-text diagnostic report on the Titanium command-line tool. It shows the
 * version the Node package manager reports as installed for the "titanium" package, and whether
 * the new CLI is enabled. Neither getter lets an exception escape, so getLog always returns text,
 * and a failed or empty version lookup prints "unknown".
 */
package com.solroro.titanium.mobile.ui;

import com.solroro.titanium.nodejs.core.INodePackageManager;
import com.solroro.titanium.nodejs.core.NodeJSCorePlugin;
import com.aptana.core.diagnostic.IDiagnosticLog;
import com.aptana.core.util.EclipseUtil;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

public class CLIDiagnosticLog implements IDiagnosticLog
{

	@Override
	public String getLog()
	{
		StringBuilder text = new StringBuilder();
		
		text.append("Titanium CLI Version: ").append(getCLIVersion()).append('\n'); //$NON-NLS-1$
		text.append("Titanium CLI Enabled: ").append(getCLIEnabled()).append('\n'); //$NON-NLS-1$
		
		return text.toString();
	}
	
	private String getCLIEnabled()
	{
		// Enabled means the titanium.bypassNewCLI system property is not switched on; with that
		// property enabled this yields "false".
		return Boolean.toString(
			!EclipseUtil.isSystemPropertyEnabled("titanium.bypassNewCLI")
		);
	}

	private String getCLIVersion()
	{
		try
		{
			Version version = getNodePackageManager().getInstalledVersion("titanium");
			if (version == null)
			{
				return "unknown";
			}

			return version.toString();
		}
		catch (CoreException e)
		{
			return "unknown";
		}
	}
	
	protected static INodePackageManager getNodePackageManager()
	{
		return NodeJSCorePlugin.getDefault().getNodePackageManager();
	}

}
