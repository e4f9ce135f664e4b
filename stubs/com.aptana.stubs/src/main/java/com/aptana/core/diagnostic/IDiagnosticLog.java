// Stand-in for the base IDE's diagnostic log: one contribution to the diagnostic window.
package com.aptana.core.diagnostic;

public interface IDiagnosticLog
{
	/** The lines this contribution adds; null when it has none. */
	String getLog();
}
