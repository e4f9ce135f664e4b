/*
 * Turns installer output chunks into deploy-step events and deploy errors on a shared manager, for
 * one launch. Text is matched by substring, so both current and older phrasings of each step are
 * accepted. A single flag carries state across chunks. An error chunk mentioning dependency checks
 * arms the flag, and the next chunk then reports a CHECK_DEPENDENCIES error, with details if it
 * holds them.
 */
package com.solroro.titanium.mobile.cli;

import com.solroro.titanium.core.cli.ITitaniumDeployListener;
import com.solroro.titanium.core.cli.ITitaniumDeployManager;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

public class IOSInstallAppStreamListener implements IStreamListener {

    private static final String INSTALL_ITUNES_STEP = "Installing application into iTunes"; //$NON-NLS-1$
    private static final String LEGACY_INSTALL_ITUNES_STEP = "Installing application in iTunes"; //$NON-NLS-1$
    private static final String INITIATING_ITUNES_SYNC_STEP = "Initiating iTunes sync"; //$NON-NLS-1$
    private static final String LEGACY_INITIATING_ITUNES_SYNC_STEP = "iTunes sync initiated"; //$NON-NLS-1$
    private static final String SIMULATOR_STARTED = "Launching application in iOS Simulator"; //$NON-NLS-1$
    private static final String SIMULATOR_APP_INSTALLED = "Application started"; //$NON-NLS-1$

    private static final String ERROR_PREFIX = "[ERROR]"; //$NON-NLS-1$
    private static final String CHECK_DEPENDENCIES = "Check dependencies"; //$NON-NLS-1$
    private static final String ERROR_DETAILS_PREFIX = "Error details: "; //$NON-NLS-1$
    /**
     * The backspace characters are part of the matched text and must appear literally in the
     * output.
     */
    private static final String ERROR_BUILD_FAILED = "[ERROR] : \b\b \b** BUILD FAILED **"; //$NON-NLS-1$
    private static final String ERROR_COMMANDS_FAILED = "[ERROR] : \b\b \bThe following build commands failed:"; //$NON-NLS-1$

    private ITitaniumDeployManager ddManager;
    private ILaunch launch;

    /**
     * Set after a "Check dependencies" error chunk. It is cleared by the next chunk that either
     * carries error details or is not an error.
     */
    private boolean parseErrorDetails;

    public IOSInstallAppStreamListener(ILaunch launch, ITitaniumDeployManager manager) {
        this.launch = launch;
        this.ddManager = manager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.IStreamListener#streamAppended(java.lang.String,
     * org.eclipse.debug.core.model.IStreamMonitor)
     */
    public void streamAppended(String text, IStreamMonitor monitor) {
        // Only a chunk whose text begins with [ERROR] counts as an error, even when the chunk
        // holds several lines.
        if (text.startsWith(ERROR_PREFIX)) {
            if (parseErrorDetails) {
                // Everything after the prefix becomes the detail. For example, "[ERROR] Error
                // details: missing X" reports "missing X".
                int index = text.indexOf(ERROR_DETAILS_PREFIX);
                if (index > -1) {
                    parseErrorDetails = false;
                    ddManager.fireError(launch, ITitaniumDeployListener.TitaniumDeployError.CHECK_DEPENDENCIES,
                            text.substring(index + ERROR_DETAILS_PREFIX.length()));
                    return;
                }
            }
            if (text.indexOf(CHECK_DEPENDENCIES) > -1) {
                parseErrorDetails = true;
                return;
            }
            if (text.indexOf(ERROR_BUILD_FAILED) > -1 || text.indexOf(ERROR_COMMANDS_FAILED) > -1) {
                ddManager.fireError(launch, ITitaniumDeployListener.TitaniumDeployError.BUILD_FAILED);
            }
        } else {
            // A non-error chunk ends the pending dependency check, which is then reported without
            // detail text.
            if (parseErrorDetails) {
                parseErrorDetails = false;
                ddManager.fireError(launch, ITitaniumDeployListener.TitaniumDeployError.CHECK_DEPENDENCIES);
            }
            // Only the first matching step in each chunk is fired, checked in this order. A
            // simulator launch reports the same INSTALLING_APPLICATION step as an iTunes install.
            if (text.indexOf(INITIATING_ITUNES_SYNC_STEP) > -1 || text.indexOf(LEGACY_INITIATING_ITUNES_SYNC_STEP) > -1) {
                ddManager.fireEvent(launch, ITitaniumDeployListener.TitaniumDeployStep.ITUNE_SYNC_INITIATED);
            } else if (text.indexOf(INSTALL_ITUNES_STEP) > -1 || text.indexOf(LEGACY_INSTALL_ITUNES_STEP) > -1) {
                ddManager.fireEvent(launch, ITitaniumDeployListener.TitaniumDeployStep.INSTALLING_APPLICATION);
            } else if (text.indexOf(SIMULATOR_STARTED) > -1) {
                ddManager.fireEvent(launch, ITitaniumDeployListener.TitaniumDeployStep.INSTALLING_APPLICATION);
            } else if (text.indexOf(SIMULATOR_APP_INSTALLED) > -1) {
                ddManager.fireEvent(launch, ITitaniumDeployListener.TitaniumDeployStep.APPLICATION_INSTALLED);
            }
        }
    }
}
