/*
 * Supplies a one-line diagnostic text, "Titanium CLI Enabled: " followed by true or false, ending
 * in a newline.
 */
package com.solroro.titanium.mobile.cli;

import com.aptana.core.diagnostic.IDiagnosticLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.js.core.JSCorePlugin;
import com.aptana.js.core.node.INodePackageManager;

public class CLIDiagnosticLog implements IDiagnosticLog {

	@Override
	public String getLog() {
		StringBuilder text = new StringBuilder();
		
		text.append("Titanium CLI Enabled: ").append(getCLIEnabled()).append('\n'); //$NON-NLS-1$
		
		return text.toString();
	}

	private String getCLIEnabled() {
		// Yields false only when the titanium.bypassNewCLI system property is enabled.
		return Boolean.toString(!EclipseUtil.isSystemPropertyEnabled("titanium.bypassNewCLI")); //$NON-NLS-1$
	}

	protected static INodePackageManager getNodePackageManager() {
		return JSCorePlugin.getDefault().getNodePackageManager();
	}
	
}
