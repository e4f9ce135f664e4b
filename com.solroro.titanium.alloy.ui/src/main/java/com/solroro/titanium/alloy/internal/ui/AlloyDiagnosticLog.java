/*
 * Builds a one-line diagnostic entry with the installed Alloy version, as reported by the Node.js
 * package manager, or "unknown" when no version is found.
 */
package com.solroro.titanium.alloy.internal.ui;

import com.solroro.titanium.nodejs.core.INodePackageManager;
import com.solroro.titanium.nodejs.core.NodeJSCorePlugin;
import com.aptana.core.diagnostic.IDiagnosticLog;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

public class AlloyDiagnosticLog implements IDiagnosticLog
{

	@Override
	public String getLog()
	{
		try
		{
			StringBuilder text = new StringBuilder();

			text.append("Alloy Version: ");
			Version version = getNodePackageManager().getInstalledVersion("alloy"); //$NON-NLS-1$
			// A null version means the package manager reported no installed Alloy.
			if (version != null)
			{
				text.append(version.toString());
			}
			else
			{
				text.append("unknown"); //$NON-NLS-1$
			}
			text.append('\n');

			return text.toString();
		}
		catch (CoreException e)
		{
			// If the version query throws, the method returns null instead of a partial line.
			return null;
		}
	}

	protected static INodePackageManager getNodePackageManager()
	{
		return NodeJSCorePlugin.getDefault().getNodePackageManager();
	}

}
