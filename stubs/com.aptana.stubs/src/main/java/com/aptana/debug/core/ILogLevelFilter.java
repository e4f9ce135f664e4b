// Stand-in for the base IDE's console log-level filter type, contributed to com.aptana.stubs.logLevelFilters and
// handed its process through setInitializationData(element, "process", process).
package com.aptana.debug.core;

import org.eclipse.core.runtime.IExecutableExtension;

public interface ILogLevelFilter extends IExecutableExtension
{
	/** The line to show, or null to hide it. */
	String filter(String line);
}
