/*
 * Launches Android module packaging: launch checks the project's build.xml and registers a
 * PackagingProcess, whose constructor schedules a background Job that runs the Ant build and then
 * distributes the resulting zip. Progress and error text go into two in-memory
 * PackagingStreamMonitor buffers that the debug console reads through getStreamsProxy. When the
 * job ends, the process fires a TERMINATE debug event. distribute builds the zip name from the
 * manifest's module id and version, sends an analytics event, hands the zip to ModulePackagerUtil
 * and then calls completeModulePackaging for the chosen deploy target. A missing build file, a
 * path with spaces and distribution failures are reported through handleError.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.module.launching.ModulePackagerUtil;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.solroro.titanium.usage.TitaniumFeatureEvent;
import com.aptana.core.logging.IdeLog;
import com.aptana.usage.StudioAnalytics;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

public class AndroidModulePackageLaunchConfigurationDelegate extends BaseModulePackagerLaunchConfigurationDelegate {
    /**
     * Name of the Ant build file, looked up at the project root and also inserted into the error
     * details.
     */
    private static final String BUILD_XML = "build.xml"; //$NON-NLS-1$

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException {
        // -1 is IProgressMonitor.UNKNOWN, so the launch shows indeterminate progress.
        monitor.beginTask(getTaskName(), -1);

        IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
        // Ensures build/generated/libs exists before the build runs; refreshing at depth zero
        // first updates the workspace's view of the folder, so exists() reflects the file system.
        IFolder libsFolder = project.getFolder("build/generated/libs"); //$NON-NLS-1$
        libsFolder.refreshLocal(IResource.DEPTH_ZERO, monitor);

        if (!libsFolder.exists()) {
            // The folder is created on disk through java.io rather than through the workspace API,
            // so the workspace sees it only after a later refresh.
            libsFolder.getLocation().toFile().mkdirs();
        }

        // findMember returns null when there is no such member; that case is handled below
        // together with a non-file member.
        IResource buildFile = project.findMember(BUILD_XML);

        // Only a real file goes on to packaging; a null result, a handle that no longer exists or
        // a folder named build.xml falls into the else branch.
        if ((buildFile != null) && buildFile.exists() && (buildFile instanceof IFile)) {
            // ANT doesn't work if the project/workspace has space in the project location so do this to prevent it
            if (buildFile.getLocation().toString().contains(" ")) //$NON-NLS-1$
            {
                IdeLog.logWarning(MobilePlugin.getDefault(),
                        "Android module packager - Cannot launch the packager (space in the workspace path)"); //$NON-NLS-1$
                // The monitor is ended here because launch returns without adding a process on
                // this path.
                monitor.done();
                handleError(Messages.AndroidModulePackageLaunchConfigurationDelegate_spaceInPathMessage,
                        new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
                                MessageFormat
                                        .format(Messages.AndroidModulePackageLaunchConfigurationDelegate_spaceInPathDetails,
                                                BUILD_XML)));
                return;
            }

            // Creating the process starts the Ant job at once, because its constructor calls
            // start, so the build runs in the background and launch returns without waiting.
            launch.addProcess(new PackagingProcess(launch, configuration, project, buildFile));
        } else {
            IdeLog.logWarning(MobilePlugin.getDefault(),
                    "Android module packager could not locate the build.xml"); //$NON-NLS-1$
            monitor.done();
            handleError(Messages.AndroidModulePackageLaunchConfigurationDelegate_missingBuildFileMessage,
                    new Status(IStatus.ERROR, "com.solroro.titanium.mobile", MessageFormat.format( //$NON-NLS-1$
                            Messages.AndroidModulePackageLaunchConfigurationDelegate_missingBuildFileDetails,
                            BUILD_XML)));
        }
    }

    /**
     * Copies all necessary files to the distribution location.
     * 
     * @param configuration
     * @param project
     * @param monitor
     */
    private void distribute(ILaunchConfiguration configuration, IProject project, IProgressMonitor monitor) {
        try {
            // Reads the unzip flag, the deploy target and the destination. A missing deploy target
            // defaults to SDK, and valueOf throws IllegalArgumentException for an unrecognised
            // stored name, which lands in the catch below.
            boolean shouldUnzip = configuration.getAttribute(
                    "ATTR_DISTRIBUTE_UNZIPPED", false); //$NON-NLS-1$
            TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget = TitaniumModuleUpdaterUtil.DEPLOY_TARGET.valueOf(configuration.getAttribute(
                    "com.solroro.titanium.mobile.module.deploy_target", //$NON-NLS-1$
                    TitaniumModuleUpdaterUtil.DEPLOY_TARGET.SDK.toString()));
            IPath dest = Path.fromOSString(configuration.getAttribute("distribute_path", "")); //$NON-NLS-1$ //$NON-NLS-2$

            // Send analytics
            Map<String, String> overload = new LinkedHashMap<String, String>();
            // The analytics event carries type=module together with the project and this
            // delegate's event id.
            overload.put("type", "module"); //$NON-NLS-1$ //$NON-NLS-2$
            TitaniumProject tiProj = new TitaniumProject(project);
            StudioAnalytics.getInstance().sendEvent(new TitaniumFeatureEvent(getAnalyticsEventId(), tiProj, overload));

            // apply the standard naming scheme to the zipped module
            String id = tiProj.getManifestModuleValue("moduleid"); //$NON-NLS-1$
            String platform = getPlatformId();
            String version = tiProj.getManifestModuleValue("version"); //$NON-NLS-1$
            // Example: moduleid com.example.foo and version 1.0 give
            // com.example.foo-android-1.0.zip, the name looked for under the project's dist
            // folder.
            String fileName = MessageFormat.format("{0}-{1}-{2}.zip", id, platform, version); //$NON-NLS-1$
            // The file to distribute is located in project/dist
            IPath zippedModulePath = project.getLocation().append("dist").append(fileName); //$NON-NLS-1$
            // don't check timestamps so we always update
            ModulePackagerUtil.processModule(project, zippedModulePath, dest, shouldUnzip, false, null, monitor);
            // Do any follow-up for the selected deploy target
            completeModulePackaging(dest, id, platform, version, project, zippedModulePath, deployTarget);
        } catch (Exception e) {
            // Any exception from the steps above is logged and shown through handleError instead
            // of propagating into the Ant job.
            IdeLog.logError(MobilePlugin.getDefault(), e);
            handleError(Messages.AndroidModulePackageLaunchConfigurationDelegate_Launching_Error, new Status(
                    IStatus.ERROR, "com.solroro.titanium.mobile", e.getMessage(), e)); //$NON-NLS-1$
        } finally {
            // Always clean up before we leave...
            monitor.done();
        }
    }

    @Override
    protected String getPackageErrorTitle() {
        // The process label doubles as the title for packaging errors.
        return Messages.AndroidModulePackageLaunchConfigurationDelegate_Process_Label;
    }

    /**
     * PackagingProcess
     * 
     */
    private class PackagingProcess implements IProcess {
        /**
         * Set only by terminate and read back through isTerminated.
         */
        private boolean isTerminated;
        private ILaunch launch;
        private ILaunchConfiguration configuration;
        private IProject project;
        private IResource buildFile;
        /**
         * The background build job; terminate cancels it only while getResult() is still null,
         * that is, before the job has finished.
         */
        private Job antJob;
        /**
         * Two separate buffers, one for progress messages and one for error text, exposed together
         * through getStreamsProxy.
         */
        private PackagingStreamMonitor outputStreamMonitor;
        private PackagingStreamMonitor errorStreamMonitor;

        /**
         * PackagingProcess
         * 
         * @param launch
         * @param configuration
         * @param project
         * @param buildFile
         * @throws CoreException
         */
        PackagingProcess(ILaunch launch, ILaunchConfiguration configuration, IProject project, IResource buildFile)
                throws CoreException {
            this.launch = launch;
            this.configuration = configuration;
            this.project = project;
            this.buildFile = buildFile;
            this.outputStreamMonitor = new PackagingStreamMonitor();
            this.errorStreamMonitor = new PackagingStreamMonitor();
            // start runs last, after every field is assigned, because the scheduled job reads
            // buildFile, configuration, project and both monitors.
            start();
        }

        private void start() throws CoreException {
            // Read on the launching thread, so a CoreException here propagates out of the
            // constructor and out of launch before any job is scheduled.
            final String ndkPath = configuration.getAttribute("ndk_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
            antJob = new Job(getProcessName()) {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // AntRunner executes the build file in-process, with the NDK path passed as
                    // the android.ndk property.
                    AntRunner runner = new AntRunner();
                    // If we're on windows, resolve python path and send that along to ant.
                    if ("win32".equals(Platform.getOS())) //$NON-NLS-1$
                    {
                        IPath pythonPath = TitaniumCorePlugin.getPythonScriptExecuter().getPythonPath();
                        if (pythonPath != null) {
                            // On Windows the Python location is passed in quotes, so a path
                            // containing spaces stays a single property value.
                            runner.setArguments(MessageFormat.format("-Dandroid.ndk={0} -Dpython.exec=\"{1}\"", //$NON-NLS-1$
                                    ndkPath, pythonPath.toOSString()));
                        } else {
                            IdeLog.logError(MobileUIPlugin.getDefault(),
                                    "Android module packaging: Could not locate the Python path."); //$NON-NLS-1$
                            // FIXME We need to tell ant where the python is!
                            runner.setArguments(MessageFormat.format("-Dandroid.ndk={0}", ndkPath)); //$NON-NLS-1$
                        }
                    } else {
                        runner.setArguments(MessageFormat.format("-Dandroid.ndk={0}", ndkPath)); //$NON-NLS-1$
                    }

                    // The build file is given to Ant as a file-system path string, not as a
                    // workspace path.
                    runner.setBuildFileLocation(buildFile.getLocation().toString());
                    try {
                        // Executes the build.xml file
                        outputStreamMonitor
                                .append(Messages.AndroidModulePackageLaunchConfigurationDelegate_preExecutingMessage);

                        // run blocks until the Ant build completes, reporting progress under the
                        // executing-build task name.
                        runner.run(SubMonitor.convert(monitor,
                                Messages.AndroidModulePackageLaunchConfigurationDelegate_executingBuildTask,
                                95));

                        // Distribution is skipped when the job was cancelled during the build, but
                        // the completion message below is still appended.
                        if (!monitor.isCanceled()) {
                            outputStreamMonitor
                                    .append(Messages.AndroidModulePackageLaunchConfigurationDelegate_distributingModuleMessage);
                            // distribute catches its own exceptions, so only a CoreException from
                            // the Ant run reaches the catch below.
                            distribute(configuration, project, SubMonitor.convert(monitor,
                                    Messages.AndroidModulePackageLaunchConfigurationDelegate_distributingModuleTaskName,
                                    5));
                        }

                        outputStreamMonitor
                                .append(Messages.AndroidModulePackageLaunchConfigurationDelegate_packagingCompletedMessage);
                    } catch (CoreException e) {
                        // The Ant error text goes to the error stream so it appears in the
                        // console; on macOS a note about command-line tools follows it, separated
                        // by a space.
                        IdeLog.logError(MobilePlugin.getDefault(), e);
                        errorStreamMonitor.append(e.getMessage());
                        if ("macosx".equals(Platform.getOS())) //$NON-NLS-1$
                        {
                            errorStreamMonitor
                                    .append(new StringBuilder(String.valueOf(' ')) //
                                            .append(Messages.AndroidModulePackageLaunchConfigurationDelegate_commandLineToolsComment).toString());
                        }
                    } finally {
                        // terminate runs on every path, marking the process terminated and firing
                        // TERMINATE; the job itself returns OK even after a build failure, with
                        // the failure shown only in the error stream.
                        terminate();
                    }
                    return Status.OK_STATUS;
                }
            };

            // schedule returns immediately, and the job body runs on a worker thread.
            antJob.schedule();
        }

        /**
         * getAdapter
         * 
         * @param adapter
         * @return Object
         */
        public Object getAdapter(Class adapter) {
            // Adapts only to IProcess, returning itself, and to ILaunch, returning the owning
            // launch; any other type gives null.
            if (adapter == IProcess.class) {
                return this;
            }
            if (adapter == ILaunch.class) {
                return launch;
            }
            return null;
        }

        /**
         * canTerminate
         * 
         * @return boolean
         */
        public boolean canTerminate() {
            // Always reports that it can be terminated, including after the job has ended.
            return true;
        }

        /**
         * isTerminated
         * 
         * @return boolean
         */
        public boolean isTerminated() {
            return isTerminated;
        }

        /**
         * terminate
         * 
         * @return void
         */
        public void terminate() {
            // getResult() is null until the job finishes, so a stop requested by the user cancels
            // a pending or running Ant job, while a finished job is left alone.
            if (antJob != null && antJob.getResult() == null) {
                antJob.cancel();
            }
            isTerminated = true;

            // The TERMINATE event lets the debug UI update the state of the launch and its
            // process.
            fireDebugEvent(new DebugEvent(this, DebugEvent.TERMINATE));
        }

        /**
         * getLabel
         * 
         * @return String
         */
        public String getLabel() {
            return Messages.AndroidModulePackageLaunchConfigurationDelegate_packagingProcessName;
        }

        /**
         * getLaunch
         * 
         * @return ILaunch
         */
        public ILaunch getLaunch() {
            return launch;
        }

        /**
         * getStreamsProxy
         * 
         * @return IStreamsProxy
         */
        public IStreamsProxy getStreamsProxy() {
            // A new proxy is returned on each call, but every proxy shares the same two monitors,
            // so all callers see the same content.
            return new IStreamsProxy() {

                // Input is discarded because the Ant build takes none from the console.
                public void write(String input) throws IOException {
                    // function does nothing.
                }

                public IStreamMonitor getOutputStreamMonitor() {
                    return outputStreamMonitor;
                }

                public IStreamMonitor getErrorStreamMonitor() {
                    return errorStreamMonitor;
                }
            };
        }

        /**
         * setAttribute
         * 
         * @param key
         * @param value
         * @return void
         */
        public void setAttribute(String key, String value) {
        }

        /**
         * getAttribute
         * 
         * @param key
         * @return String
         */
        public String getAttribute(String key) {
            return null;
        }

        /**
         * getExitValue
         * 
         * @return int
         * @throws DebugException
         */
        public int getExitValue() throws DebugException {
            return 0;
        }

        /**
         * fireDebugEvent
         * 
         * @param event
         * @return void
         */
        private void fireDebugEvent(DebugEvent event) {
            // No event is fired when no DebugPlugin instance is available.
            DebugPlugin manager = DebugPlugin.getDefault();
            if (manager != null) {
                manager.fireDebugEventSet(new DebugEvent[] { event });
            }
        }
    }

    /**
     * PackagingStreamMonitor
     * 
     */
    private class PackagingStreamMonitor implements IStreamMonitor {
        /**
         * Listeners sit in an Eclipse ListenerList, while buffer keeps every piece of text
         * appended so far, so getContents gives the full history to a listener that attaches late.
         */
        private ListenerList listeners = new ListenerList();
        private StringBuilder buffer = new StringBuilder();

        PackagingStreamMonitor() {
            // empty constructor
        }

        /**
         * addListener
         * 
         * @param listener
         * @return void
         */
        public void addListener(IStreamListener listener) {
            listeners.add(listener);
        }

        /**
         * getContents
         * 
         * @return String
         */
        public String getContents() {
            return buffer.toString();
        }

        /**
         * removeListener
         * 
         * @param listener
         * @return void
         */
        public void removeListener(IStreamListener listener) {
            listeners.remove(listener);
        }

        /**
         * append
         * 
         * @param text
         * @return void
         */
        public void append(String text) {
            // Text is buffered before listeners are notified, so a listener that reads getContents
            // during the callback already sees it.
            buffer.append(text);
            notifyListeners(text);
        }

        /**
         * notifyListeners
         * 
         * @param appendedText
         * @return void
         */
        protected void notifyListeners(String appendedText) {
            // getListeners returns a snapshot array, so a listener that removes itself during
            // notification does not disturb the loop.
            for (Object o : listeners.getListeners()) {
                IStreamListener streamListener = (IStreamListener) o;
                streamListener.streamAppended(appendedText, this);
            }
        }
    }

    /**
     * getProcessName
     * 
     * @return String
     */
    @Override
    protected String getProcessName() {
        // Used as the name of the background Ant job.
        return Messages.AndroidModulePackageLaunchConfigurationDelegate_packagingJobName;
    }

    /**
     * getTaskName
     * 
     * @return String
     */
    @Override
    protected String getTaskName() {
        // Shown as the task name when launch begins the monitor.
        return Messages.AndroidModulePackageLaunchConfigurationDelegate_Launching_Message;
    }

    /**
     * getPlatformId
     * 
     * @return String
     */
    @Override
    protected String getPlatformId() {
        // Forms the middle part of the zip name built in distribute, for example
        // foo-android-1.0.zip.
        return "android"; //$NON-NLS-1$
    }

    /**
     * method getAnalyticsEventId
     * 
     * @return
     */
    @Override
    protected String getAnalyticsEventId() {
        // Event id sent with the analytics event in distribute.
        return "module.distribute.android"; //$NON-NLS-1$
    }
}
