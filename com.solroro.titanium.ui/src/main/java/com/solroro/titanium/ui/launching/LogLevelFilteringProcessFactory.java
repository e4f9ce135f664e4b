package com.solroro.titanium.ui.launching;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IProcessFactory;
import org.eclipse.debug.core.model.IProcess;

/**
 * The process factory com.solroro.titanium.ui.logLevelFilteringProcessFactory, which the Titanium
 * launch tabs set by default: the console shows the process's lines by the chosen log level.
 */
public class LogLevelFilteringProcessFactory implements IProcessFactory
{
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public IProcess newProcess(ILaunch launch, Process process, String label, Map attributes)
	{
		return new LogLevelFilterConsoleProcess(launch, process, label, attributes);
	}
}
