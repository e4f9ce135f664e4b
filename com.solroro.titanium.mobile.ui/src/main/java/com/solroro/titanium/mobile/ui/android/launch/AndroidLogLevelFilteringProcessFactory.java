package com.solroro.titanium.mobile.ui.android.launch;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IProcessFactory;
import org.eclipse.debug.core.model.IProcess;

/**
 * Creates the IProcess for a ILaunchDelegate's IProcessFactory that uses
 * our custom filter to strip out debug log level prefixes
 */
public class AndroidLogLevelFilteringProcessFactory implements IProcessFactory {

	/**
	 * This must equal the "process_factory_id" value written by AndroidLaunchConfigurationUIUtil,
	 * because the configurations created there refer to this factory by this ID.
	 */
	public static final String ID = "com.solroro.titanium.mobile.ui.androidLogLevelFilteringProcessFactory"; //$NON-NLS-1$
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IProcessFactory#newProcess(org.eclipse.debug.core.ILaunch, java.lang.Process, java.lang.String, java.util.Map)
	 */
	@SuppressWarnings("rawtypes")
	public IProcess newProcess(ILaunch launch, Process process, String label, Map attributes) {
        // Each process is wrapped in AndroidLogLevelFilterConsoleProcess, which supplies the
        // Android log level filter when none is set.
        return new AndroidLogLevelFilterConsoleProcess(launch, process, label, attributes);
	}
}
