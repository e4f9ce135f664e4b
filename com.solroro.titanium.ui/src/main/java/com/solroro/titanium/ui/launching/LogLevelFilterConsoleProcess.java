/*
 * Passes every console output line of a process through a log-level filter that the log level
 * filter manager looks up under a fixed id. The constructor loads the filter and, for a
 * BaseTitaniumLogLevelFilter, computes its starting level and registers it for debug events so it
 * follows later level changes. The process then installs itself as the output filter, and
 * filter(String) delegates each line, returning lines unchanged when no filter was found.
 */
package com.solroro.titanium.ui.launching;

import com.aptana.console.process.FilterConsoleProcess;
import com.aptana.console.process.IProcessOutputFilter;
import com.aptana.debug.core.DebugCorePlugin;
import com.aptana.debug.core.ILogLevelFilter;

import java.util.Map;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;

/**
 * Console process which passes its output through the default Titanium log level filter.
 */
public class LogLevelFilterConsoleProcess extends FilterConsoleProcess implements IProcessOutputFilter
{

	protected ILogLevelFilter filter;

	/**
	 * LogLevelFilterConsoleProcess
	 * 
	 * @param launch
	 * @param process
	 * @param name
	 * @param attributes
	 */
	public LogLevelFilterConsoleProcess(ILaunch launch, Process process, String name, Map attributes)
	{
		super(launch, process, name, attributes);

		this.filter = loadFilter();
		if (filter instanceof BaseTitaniumLogLevelFilter)
		{
			BaseTitaniumLogLevelFilter f = (BaseTitaniumLogLevelFilter) filter;
			// The level is computed before any output is filtered because
			// DefaultTitaniumLogLevelFilter reads logLevel for every line.
			f.updateLogLevel();
			DebugPlugin.getDefault().addDebugEventListener(f);
		}
		setProcessOutputFilter(this);
	}

	/**
	 * The field is still null during construction, so the manager is queried and receives this
	 * process.
	 */
	protected synchronized ILogLevelFilter loadFilter()
	{
		if (filter == null)
		{
			return DebugCorePlugin.getDefault().getLogLevelFilterManager()
					.getFilter("com.solroro.titanium.launch.default.logLevelFilter", this); //$NON-NLS-1$
		}
		else
		{
			return filter;
		}
	}

	public String filter(String line)
	{
		if (filter == null)
		{
			return line;
		}
		return filter.filter(line);
	}
}
