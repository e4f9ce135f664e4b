/*
 * Turns Titanium CLI output from an Android install into deploy-manager notifications for one
 * launch. Each appended chunk of stream text is searched for fixed log markers. Error markers are
 * checked first and fire an error; otherwise the first matching progress marker fires a step
 * event. Text with no known marker is ignored.
 */
package com.solroro.titanium.mobile.cli;

import com.solroro.titanium.core.cli.ITitaniumDeployListener.TitaniumDeployError;
import com.solroro.titanium.core.cli.ITitaniumDeployListener.TitaniumDeployStep;
import com.solroro.titanium.core.cli.ITitaniumDeployManager;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

public class AndroidInstallAppStreamListener implements IStreamListener
{

    /**
     * Markers are matched as substrings anywhere in a chunk, so the level prefix and exact wording
     * must match the CLI output.
     */
    private final static String DEVICE_CONNECTED = "[DEBUG] Device connected"; //$NON-NLS-1$
    private final static String COMPILING_RESOURCES = "[INFO] Compiling Android Resources"; //$NON-NLS-1$
    private final static String COMPILING_JS_RESOURCES = "[INFO] Compiling Javascript Resources"; //$NON-NLS-1$
    private final static String INSTALLING_APPLICATION = "[INFO] Installing application"; //$NON-NLS-1$
    private final static String APPLICATION_EMULATOR_INSTALLED = "[INFO] Launching application"; //$NON-NLS-1$
    private final static String APPLICATION_INSTALLED = "[INFO] Application installed. Launch from drawer on Home Screen"; //$NON-NLS-1$
    private final static String FORWARDING_HOST_PORT = "[INFO] Forwarding host port"; //$NON-NLS-1$
    private final static String EMULATOR_TIMEMOUT = "[ERROR] Timed out waiting for emulator to be ready"; //$NON-NLS-1$
    private final static String NO_DEVICES = "[TRACE] adb devices returned 0 devices/emulators"; //$NON-NLS-1$
    private final static String ERROR_CHECKING_SDCARD = "[ERROR] Error checking for SDCard"; //$NON-NLS-1$
    private final static String WAITING_TIME_OUT = "[ERROR] Timed out waiting for device to be ready"; //$NON-NLS-1$

    /**
     * Both are set once in the constructor and reused for every chunk; every notification is
     * tagged with this launch.
     */
    private ITitaniumDeployManager ddManager;
    private ILaunch launch;

    public AndroidInstallAppStreamListener(ILaunch launch, ITitaniumDeployManager ddManager)
    {
        this.launch = launch;
        this.ddManager = ddManager;
    }

    public void streamAppended(String text, IStreamMonitor monitor)
    {

        // Errors take priority: a chunk holding both an error marker and a progress marker fires
        // only the error, then returns.
        if (text.indexOf(NO_DEVICES) > -1)
        {
            ddManager.fireError(launch, TitaniumDeployError.NO_DEVICE);
            return;
        }
        else if (text.indexOf(ERROR_CHECKING_SDCARD) > -1)
        {
            ddManager.fireError(launch, TitaniumDeployError.CHECKING_SDCARD);
            return;
        }
        else if (text.indexOf(WAITING_TIME_OUT) > -1 || text.indexOf(EMULATOR_TIMEMOUT) > -1)
        {
            ddManager.fireError(launch, TitaniumDeployError.WAITING_TIME_OUT);
            return;
        }

        // The else-if chain fires at most one step per chunk, in this order; a chunk with both the
        // device-connected and compiling-resources lines reports only DEVICE_CONNECTED.
        if (text.indexOf(DEVICE_CONNECTED) > -1)
        {
            ddManager.fireEvent(launch, TitaniumDeployStep.DEVICE_CONNECTED);
        }
        else if (text.indexOf(COMPILING_RESOURCES) > -1)
        {
            ddManager.fireEvent(launch, TitaniumDeployStep.COMPILING_RESOURCES);
        }
        else if (text.indexOf(COMPILING_JS_RESOURCES) > -1)
        {
            ddManager.fireEvent(launch, TitaniumDeployStep.COMPILING_JS_RESOURCES);
        }
        else if (text.indexOf(INSTALLING_APPLICATION) > -1)
        {
            ddManager.fireEvent(launch, TitaniumDeployStep.INSTALLING_APPLICATION);
        }
        else if (text.indexOf(APPLICATION_INSTALLED) > -1
                || text.indexOf(FORWARDING_HOST_PORT) > -1
                || text.indexOf(APPLICATION_EMULATOR_INSTALLED) > -1)
        {
            ddManager.fireEvent(launch, TitaniumDeployStep.APPLICATION_INSTALLED);
        }
    }
}
