/*
 * Validates a Tizen SDK root and asks the sdb tool which device is attached. Initialization checks
 * the root in order: an empty path gives a warning status, a non-directory gives an error, and a
 * root whose platforms folder has no tizen* subfolders gives an error. Otherwise it records the
 * sdb executable found under tools and adds one TizenSDKEntity per tizen* folder. getTizenDeviceId
 * then starts the sdb server, runs "sdb devices" and parses the first row after the header into a
 * device id. The sdbPath field links the two phases: the query refuses to run while it is null.
 */
package com.solroro.titanium.tizen.core;

import com.solroro.titanium.core.SDKLocator;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.aptana.core.ShellExecutable;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.ExecutableUtil;
import com.aptana.core.util.ProcessRunnable;
import com.aptana.core.util.ProcessStatus;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * TizenSDKLocator locates plugins in tizen SDK folder
 */
public final class TizenSDKLocator extends SDKLocator {
    /**
     * Header line printed by "sdb devices". getDeviceId skips every line up to and including the
     * first line that contains it.
     */
    private static final String LIST_OF_DEVICES_ATTACHED = "List of devices attached"; //$NON-NLS-1$
    private static final String PLATFORMS = "platforms"; //$NON-NLS-1$
    /**
     * Prefix of platform folder names. The rest of the name is taken as the version, so "tizen2.2"
     * gives "2.2".
     */
    private static final String TIZEN = "tizen"; //$NON-NLS-1$
    private static final String DEVICES = "devices"; //$NON-NLS-1$
    private static final String START_SERVER = "start-server"; //$NON-NLS-1$
    private static final String TOOLS = "tools"; //$NON-NLS-1$
    private static final String SDB = "sdb"; //$NON-NLS-1$

    /**
     * Set only in initialize, after the SDK passes validation. It is null when validation failed
     * or sdb was not found under tools.
     */
    private IPath sdbPath;

    /**
     * Reads the SDK root from the Tizen SDK path preference, checking instance scope before
     * default scope. An unset key yields an empty path, which initialize reports as the empty-root
     * warning.
     */
    public TizenSDKLocator()
    {
        this(Path.fromOSString(Platform.getPreferencesService().getString(
                TizenCorePlugin.PLUGIN_ID, ITizenPreferenceConstants.PREFERENCES_TIZEN_SDK_PATH, "", //$NON-NLS-1$
                new IScopeContext[] { EclipseUtil.instanceScope(), EclipseUtil.defaultScope() })));
    }

    public TizenSDKLocator(IPath sdkPath)
    {
        super(sdkPath);
    }

    protected void initialize(IPath sdkPath)
    {
        // The status starts as OK, so each early return below replaces it only with the first
        // check that fails.
        initializationStatus = Status.OK_STATUS;
        if (sdkPath.isEmpty())
        {
            initializationStatus = new Status(IStatus.WARNING, "com.solroro.titanium.mobile", //$NON-NLS-1$
                    1001, Messages.TizenSDKLocator_Empty_SDK_Root, null);
            return;
        }

        File sdkDir = sdkPath.toFile();
        if (!sdkDir.isDirectory())
        {
            initializationStatus = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
                    1000,
                    MessageFormat.format(Messages.TizenSDKLocator_SDK_Invalid_Directory, sdkPath.toOSString()), null);
            return;
        }

        // Only folders directly under <root>/platforms are scanned. A missing platforms folder
        // yields an empty list, which leads to the invalid-path error.
        File platform = sdkPath.append(PLATFORMS).toFile();
        List<String> versions = getTizenVersions(platform);

        if (CollectionsUtil.isEmpty(versions))
        {
            initializationStatus = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
                    1000,
                    MessageFormat.format(Messages.TizenSDKLocator_SDK_Invalid_Path, sdkPath.toOSString()), null);
            return;
        }

        // A null result here does not fail initialization. The entities are still added, but
        // getTizenDeviceId will report the not-installed error.
        sdbPath = getSDBPath(sdkPath);
        // Every entity shares the same root path and differs only in its version.
        for (String version : versions)
        {
            addEntity(new TizenSDKEntity(version, sdkPath));
        }
    }

    private List<String> getTizenVersions(File platform)
    {
        List<String> tizenVersions = new ArrayList<String>();
        // Returns an empty list rather than null, so the caller only has to test for emptiness.
        if (!platform.isDirectory())
        {
            return tizenVersions;
        }
        for (File platformFile : platform.listFiles())
        {
            String name = platformFile.getName();
            // The prefix match is case-sensitive, and plain files are ignored. A folder named
            // exactly "tizen" yields an empty version string.
            if (platformFile.isDirectory() && name.startsWith(TIZEN))
            {
                String version = platformFile.getName().substring(TIZEN.length());
                tizenVersions.add(version);
            }
        }
        return tizenVersions;
    }

    private IPath getSDBPath(IPath tizenSDKPath)
    {
        // turn the tizenSDKPath into the tools/ directory!
        List<IPath> commonLocations = CollectionsUtil.newList(tizenSDKPath.append(TOOLS));
        IPath path = ExecutableUtil.find(SDB, true, commonLocations);
        // Any result that does not exist on disk is turned into null.
        if (path != null && path.toFile().exists())
        {
            return path;
        }
        return null;
    }

    /**
     * Reads only the line right after the header. If that line has at least two
     * whitespace-separated fields, its first field is returned; for example, "emulator-1 device"
     * gives "emulator-1". A missing header, no line after it, or a single-field line all raise the
     * no-instances error.
     */
    private String getDeviceId(List<String> sdbOutput) throws CoreException
    {
        Iterator<String> iterator = sdbOutput.iterator();
        while (iterator.hasNext())
        {
            String deviceOutput = iterator.next();
            if (deviceOutput.indexOf(LIST_OF_DEVICES_ATTACHED) != -1)
            {
                break;
            }
        }
        if (iterator.hasNext())
        {
            String deviceOutput = iterator.next();
            String[] devices = deviceOutput.split("\\s+"); //$NON-NLS-1$
            if (devices.length > 1)
            {
                return devices[0];
            }
        }

        throw new CoreException(new Status(IStatus.ERROR, TizenCorePlugin.PLUGIN_ID,
                Messages.TizenEmulatorInstancesLocator_No_Emulator_Instances));
    }

    /**
     * Launches sdb with the shell environment and reports 5 units of progress. When wait is set, a
     * ProcessRunnable consumes the process on a separate thread, which is joined, and its status
     * is returned with 95 units given to it; getTizenDeviceId reads the output from that status's
     * message. Otherwise the call blocks on waitFor and returns OK whatever the exit code.
     */
    private IStatus runSdbProcess(String[] args, boolean wait, SubMonitor monitor) throws CoreException, IOException,
            InterruptedException
    {
        Process process = ProcessUtil.run(sdbPath.toOSString(), null, ShellExecutable.getEnvironment(), args);
        monitor.worked(5);
        if (wait)
        {
            ProcessRunnable runnable = new ProcessRunnable(process, monitor.newChild(95), false);
            Thread thread = new Thread(runnable, "Querying running emulator/device instances..."); //$NON-NLS-1$
            thread.start();
            thread.join();
            return runnable.getResult();
        }
        process.waitFor();
        return Status.OK_STATUS;
    }

    /**
     * Get the device id of the first attached emulator or device
     * 
     * @param monitor
     * @return
     * @throws CoreException
     */
    public String getTizenDeviceId(IProgressMonitor monitor) throws CoreException
    {
        lazyInitialize();
        SubMonitor sub = SubMonitor.convert(monitor, 100);
        try
        {
            // Without a located sdb executable no query can run, so the not-installed error is
            // raised before any process starts.
            if (sdbPath == null)
            {
                throw new CoreException(new Status(IStatus.ERROR, TizenCorePlugin.PLUGIN_ID,
                        Messages.TizenEmulatorInstancesLocator_Not_Installed));
            }

            // start-server runs to completion before devices is queried, and its returned status
            // is discarded.
            runSdbProcess(new String[] { START_SERVER }, false, sub.newChild(50));
            IStatus status = runSdbProcess(new String[] { DEVICES }, true, sub.newChild(50));
            // Cancellation reaches callers as an empty string, not as an exception.
            if (status.getSeverity() == IStatus.CANCEL)
            {
                return ""; // empty string == cancelled //$NON-NLS-1$
            }

            if (!status.isOK())
            {
                String message;
                // When the status is a ProcessStatus, its stderr is logged in place of the generic
                // message; the caller only receives the localized query error.
                if (status instanceof ProcessStatus)
                {
                    message = ((ProcessStatus) status).getStdErr();
                }
                else
                {
                    message = status.getMessage();
                }

                IdeLog.logError(TizenCorePlugin.getDefault(),
                        MessageFormat.format("Failed to query running tizen instances : {0}", message)); //$NON-NLS-1$
                throw new CoreException(new Status(IStatus.ERROR, TizenCorePlugin.PLUGIN_ID,
                        Messages.TizenEmulatorInstancesLocator_Error_Query_Emulator));
            }

            String sdbOutput = status.getMessage();
            String[] outputLines = StringUtil.LINE_SPLITTER.split(sdbOutput);
            // With fewer than two lines, no row can follow the header, so the no-instances error
            // is raised before parsing.
            if (outputLines.length < 2)
            {
                throw new CoreException(new Status(IStatus.ERROR, TizenCorePlugin.PLUGIN_ID,
                        Messages.TizenEmulatorInstancesLocator_No_Emulator_Instances));
            }
            return getDeviceId(CollectionsUtil.newList(outputLines));
        }
        catch (IOException ioe)
        {
            // I/O and interrupt failures from running sdb are wrapped as the unexpected-error
            // status, with the cause attached.
            throw new CoreException(new Status(IStatus.ERROR, TizenCorePlugin.PLUGIN_ID,
                    Messages.TizenEmulatorInstancesLocator_Unexpected_Error, ioe));
        }
        catch (InterruptedException ie)
        {
            throw new CoreException(new Status(IStatus.ERROR, TizenCorePlugin.PLUGIN_ID,
                    Messages.TizenEmulatorInstancesLocator_Unexpected_Error, ie));
        }
    }

    /**
     * Returns the single locator that the shared SDK manager holds for this class, as registered
     * in TizenCorePlugin.start.
     */
    public static TizenSDKLocator getInstance()
    {
        return (TizenSDKLocator) TitaniumCorePlugin.getDefault().getSDKManager().getInstance(TizenSDKLocator.class);
    }
}
