package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.ui.launching.LogLevelFilterConsoleProcess;
import com.aptana.debug.core.DebugCorePlugin;
import com.aptana.debug.core.ILogLevelFilter;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;

/**
 * This console process applies the Android log level filter unless a filter is already set.
 */
public class AndroidLogLevelFilterConsoleProcess extends LogLevelFilterConsoleProcess {
	
	/**
	 * @param launch
	 * @param process
	 * @param name
	 * @param attributes
	 */
	public AndroidLogLevelFilterConsoleProcess(ILaunch launch, Process process, String name, Map attributes) {
		super(launch, process, name, attributes);
	}

	@Override
	protected synchronized ILogLevelFilter loadFilter() {
		// if we were not given a filter, then fetch the Android log level filter
		if (filter == null) {
			// The fetched filter is returned but not stored in the field, so each call made while
			// the field is null asks the filter manager again.
			return DebugCorePlugin.getDefault().getLogLevelFilterManager().
					getFilter("com.solroro.titanium.launch.android.logLevelFilter", this); //$NON-NLS-1$
		}
		return filter;
	}
	
	
}
