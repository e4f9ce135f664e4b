/*
 * Answers portal browser requests about modules. getMobileModules gathers modules from the mobile
 * SDK and from open mobile projects and returns them as one JSON object. installModule checks the
 * request attributes, then runs the configuration processor in a background job and reports the
 * result in an information dialog. While the job runs, this controller is registered as the
 * processor's listener, so configurationStateChanged forwards status changes to the browser.
 */
package com.solroro.titanium.ui.portal.actionController;

import com.solroro.titanium.core.ITiModule;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.tiapp.TiModulesLoader;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.solroro.titanium.ui.portal.processor.ModulesConfigurationProcessor;
import com.aptana.configurations.processor.ConfigurationStatus;
import com.aptana.configurations.processor.IConfigurationProcessor;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StatusUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.portal.ui.dispatch.BrowserNotifier;
import com.aptana.portal.ui.dispatch.IBrowserNotificationConstants;
import com.aptana.portal.ui.dispatch.actionControllers.AbstractActionController;
import com.aptana.portal.ui.dispatch.actionControllers.ControllerAction;
import com.aptana.ui.util.UIUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;

public class TitaniumModulesController extends AbstractActionController {

    /**
     * Top-level JSON keys of the getMobileModules result; GLOBAL_MODULES holds SDK modules and
     * PROJECT_MODULES holds the per-project map.
     */
    public static final String GLOBAL_MODULES = "global_modules";
    public static final String PROJECT_MODULES = "project_modules";

    /**
     * Get the modules installed in the mobile SDK and in the workspace projects.
     */
    @ControllerAction
    public Object getMobileModules() {
        // Only the values of this map are sent; its keys are dropped.
        Map<String, ITiModule> globalModules = TitaniumMobileSDKLocator.getInstance().getAvailableModules();
        Map<String, Collection<ITiModule>> projectModules = collectProjectModules();

        Map<String, Object> allModules = new HashMap<String, Object>();
        allModules.put(GLOBAL_MODULES, globalModules.values());
        allModules.put(PROJECT_MODULES, projectModules);

        // The result looks like {"global_modules":[...],"project_modules":{"app1":[...]}}; HashMap
        // order makes the key order unspecified.
        return JSON.toString(allModules);
    }

    /**
     * Install a module into the Titanium SDK
     */
    @ControllerAction
    public Object installModule(final Object attributes) {
        // Invalid attributes return JSON_ERROR right away, and no job is scheduled.
        if (!ModulesConfigurationProcessor.checkAttributes(attributes)) {
            return IBrowserNotificationConstants.JSON_ERROR;
        }

        // The processor is fetched on the calling thread and captured by the job.
        final IConfigurationProcessor processor = getProcessor();

        // installModule returns JSON_OK as soon as the job is scheduled; the install outcome is
        // reported later by dialog.
        Job computationJob = new Job(Messages.TitaniumModulesController_installingModuleJob) {

            protected IStatus run(IProgressMonitor monitor) {
                // The listener is registered only while configure runs, so state changes during
                // the install reach configurationStateChanged and stop afterwards.
                processor.addConfigurationProcessorListener(TitaniumModulesController.this);
                processor.configure(monitor, attributes);
                processor.removeConfigurationProcessorListener(TitaniumModulesController.this);

                monitor.done();
                // A dialog appears only when the status is "ok"; any other status shows nothing,
                // and the job still returns OK.
                ConfigurationStatus configStatus = processor.getStatus(monitor, null, false);

                if (configStatus != null && "ok".equals(configStatus.getStatus())) {
                    IStatus additionalStatus = configStatus.getAdditionalStatus();
                    // A non-OK additional status is shown as text in place of the generic success
                    // message, still as an information dialog.
                    if (additionalStatus != null && !additionalStatus.isOK()) {
                        // The job runs off the UI thread, so the dialog is opened through the
                        // background-thread helper.
                        UIUtils.showMessageDialogFromBgThread(MessageDialog.INFORMATION,
                                Messages.TitaniumModulesController_moduleInstalledTitle,
                                StatusUtil.toString(additionalStatus), null);

                    } else {
                        UIUtils.showMessageDialogFromBgThread(MessageDialog.INFORMATION,
                                Messages.TitaniumModulesController_moduleInstalledTitle,
                                Messages.TitaniumModulesController_moduleInstalledMessage, null);
                    }
                }

                return Status.OK_STATUS;
            }
        };
        // INTERACTIVE priority lets the job run ahead of longer-running background jobs.
        computationJob.setPriority(Job.INTERACTIVE);
        computationJob.schedule();

        return IBrowserNotificationConstants.JSON_OK;
    }

    @Override
    public void configurationStateChanged(ConfigurationStatus status, Set<String> attributesChanged) {
        // Only changes that include the "status" attribute are forwarded, as a "modules"/"changed"
        // notification carrying the serialized status; all other changes are dropped.
        if (attributesChanged != null && attributesChanged.contains("status")) {
            List<String> emptyList = Collections.emptyList();
            BrowserNotifier.getInstance().notifyBrowserInUIThread(
                    emptyList, "modules", "changed", JSON.toString(status));
        }
    }

    /**
     * Collects the modules installed in the accessible Titanium mobile projects
     * 
     * @return a map from the project name to the project's modules
     */
    private Map<String, Collection<ITiModule>> collectProjectModules() {
        // Projects with no modules are left out, so a missing project name means no modules were
        // found or loading failed.
        Map<String, Collection<ITiModule>> projectModules = new HashMap<String, Collection<ITiModule>>();

        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject project : projects) {
            try {

                // The accessibility check comes first, so closed or missing projects are skipped
                // before their natures are queried.
                if (project.isAccessible() && project.hasNature("com.solroro.titanium.mobile.nature")) {
                    TiModulesLoader loader = new TiModulesLoader(project);
                    Map<String, ITiModule> modules = loader.getModules();

                    if (!modules.isEmpty()) {
                        projectModules.put(project.getName(), modules.values());
                    }
                }
            } catch (Exception e) {
                // A failure is logged for that project only, and the loop goes on to the next
                // project.
                IdeLog.logError(TitaniumUIIDEPlugin.getDefault(),
                        "Error collecting project's module for " + project.getName(), e,
                        "com.solroro.titanium.core/debug");
            }
        }

        return projectModules;
    }

}
