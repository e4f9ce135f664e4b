/*
 * Activates the mobile UI bundle. start stores the shared instance and schedules two system jobs:
 * one on the UI thread registers a placeholder default project template and the images for the
 * Classic and Others template tags, and one in the background starts the packaging launch
 * listener, reads the run launch history, adds the iOS on-device debug prompt listener and
 * verifies browser configurations. stop removes the listeners that those jobs added and clears the
 * shared instance. getDefault, getImage and getImageDescriptor rely on that instance, so they work
 * only between start and stop; the image helpers fill the plugin's image registry lazily, keyed by
 * path.
 */
package com.solroro.titanium.mobile.ui;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.ITitaniumDeployListener;
import com.solroro.titanium.core.cli.ITitaniumDeployManager;
import com.aptana.core.projects.templates.ProjectTemplate;
import com.aptana.core.projects.templates.TemplateType;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.projects.ProjectsPlugin;
import com.aptana.projects.templates.IDefaultProjectTemplate;
import com.aptana.projects.templates.ProjectTemplatesManager;
import com.aptana.ui.BrowserManager;
import com.aptana.ui.DialogUtils;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;

public class MobileUIPlugin extends AbstractUIPlugin
{

	public static final String PLUGIN_ID = "com.solroro.titanium.mobile.ui"; //$NON-NLS-1$
	public static final String BROWSE_ICON = "icons/folder_go.png"; //$NON-NLS-1$

	/**
	 * Used both as the default template's tag and as the key for that tag's image, so the two stay
	 * identical.
	 */
	private static final String TAG_NAME = "Classic"; //$NON-NLS-1$

	/**
	 * Shared instance, set in start and cleared in stop, and null outside that span.
	 */
	private static MobileUIPlugin plugin;

	/**
	 * Set by the background initialization job, so it is still null if stop runs before that job
	 * has run; stop checks for this.
	 */
	private PackagingLaunchListenersJob fPackagingListener;

	/**
	 * Also set by the initialization job, and removed in stop when present.
	 */
	protected ITitaniumDeployListener fDebugOnDeviceListener;

	/**
	 * Deploy listener that opens an information dialog when a debug-mode launch of the iOS device
	 * configuration type is waiting for the app to be installed.
	 */
	private final class DebugOnDevicePromptingListener implements ITitaniumDeployListener
	{
		/**
		 * Preference key passed to the dialog helper along with this plugin's preference store.
		 */
		private static final String IOS_DEBUG_DEVICE_APP_INSTALLED = "iOSDebugDeviceInstallationNotification"; //$NON-NLS-1$

		public void stateChanged(final ILaunch launch, TitaniumDeployStep currentStep)
		{
			// Only handle notification that we're waiting for app install (and launch wasn't initiated via the wizard).
			if (currentStep != TitaniumDeployStep.WAITING_FOR_APP
					|| !StringUtil.isEmpty(launch
							.getAttribute("com.solroro.titanium.mobile.ui.wizard.initiated"))) //$NON-NLS-1$
			{
				return;
			}

			// Only handle iOS
			ILaunchConfiguration lc = launch == null ? null : launch.getLaunchConfiguration();
			if (lc == null)
			{
				return;
			}
			// A configuration whose type can't be resolved is ignored without logging.
			ILaunchConfigurationType type = null;
			try
			{
				type = lc.getType();
			}
			catch (CoreException e)
			{
				return;
			}
			// Only care about iphone debug
			if (!ObjectUtil.areEqual("com.solroro.titanium.mobile.ui.ios.device.launchConfigurationType", type.getIdentifier()) //$NON-NLS-1$
					|| !ObjectUtil.areEqual(ILaunchManager.DEBUG_MODE, launch.getLaunchMode()))
			{
				return;
			}

			// Show the iOS device debugging prompt.
			UIUtils.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					DialogUtils
							.openIgnoreMessageDialogInformation(
									UIUtils.getActiveShell(),
									Messages.IOSDebugOnDeviceLaunchConfigurationDelegate_DebugIOSDeviceLaunchPromptDialog_title,
									Messages.IOSDebugOnDeviceLaunchConfigurationDelegate_DebugIOSDeviceLaunchPromptDialog_msg,
									MobileUIPlugin.getDefault().getPreferenceStore(), IOS_DEBUG_DEVICE_APP_INSTALLED); 
				}
			});
		}

		/**
		 * Deploy errors are not acted on by this listener.
		 */
		public void error(ILaunch launch, TitaniumDeployError error, String additionalInfo)
		{
			// do nothing
		}
	}

	/**
	 * Placeholder template registered so that a default Titanium mobile template with the Classic
	 * tag exists; apply does nothing and reports OK, so choosing it leaves the project untouched.
	 */
	private static class DefaultMobileProjectTemplate extends ProjectTemplate implements IDefaultProjectTemplate
	{

		private static final String DEFAULT_ZIP = "default.zip"; //$NON-NLS-1$
		private static final String ID = "com.solroro.titanium.mobile.default"; //$NON-NLS-1$

		public DefaultMobileProjectTemplate()
		{
			super(DEFAULT_ZIP, TemplateType.TITANIUM_MOBILE,
					Messages.MobileUIPlugin_DefaultProjectTemplate_Name,
					false, Messages.MobileUIPlugin_DefaultProjectTemplate_Description,
					null, ID, 1, CollectionsUtil.newList(TAG_NAME));
		}

		@Override
		public IStatus apply(IProject project, boolean promptToOverwrite)
		{
			// Does nothing, since this is a "fake" project template used only
			// for defaults
			return Status.OK_STATUS;
		}
	}

	/**
	 * The constructor
	 */
	public MobileUIPlugin()
	{
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// The instance is set before either job is scheduled, so getDefault already returns it
		// when the listeners created by the jobs call it.
		plugin = this;

		// Add the default project templates to project manager!
		Job job = new UIJob("Adding the default Titanium project template") //$NON-NLS-1$
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				ProjectTemplatesManager templatesManager = ProjectsPlugin.getDefault().getTemplatesManager();
				templatesManager.addTemplate(new DefaultMobileProjectTemplate());
				// The icons come from the com.solroro.titanium.ui bundle;
				// imageDescriptorFromPlugin returns null when an icon can't be found.
				ImageDescriptor defaultImage = imageDescriptorFromPlugin(
						"com.solroro.titanium.ui", "icons/full/obj16/classic_template.png"); //$NON-NLS-1$ //$NON-NLS-2$
				ImageDescriptor blankImage = imageDescriptorFromPlugin(
						"com.solroro.titanium.ui", "icons/full/obj16/empty_16.png"); //$NON-NLS-1$ //$NON-NLS-2$
				// We know we need "Classic" category and an empty image for "Others"
				templatesManager.putImageForTag(TAG_NAME, defaultImage);
				templatesManager.putImageForTag(ProjectTemplatesManager.TAG_OTHERS, blankImage);
				return Status.OK_STATUS;
			}
		};
		EclipseUtil.setSystemForJob(job);
		job.schedule();

		job = new Job(Messages.MobileUIPlugin_mobileUIInitializationJobName)
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				// Register a launch listener for packaging
				fPackagingListener = new PackagingLaunchListenersJob();
				fPackagingListener.schedule();
				// The run history, which the Package menu lists, records launches only once it is read
				DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchHistory(
						IDebugUIConstants.ID_RUN_LAUNCH_GROUP);

				// Listener for on-device launches. This listener prompts for iOS debugging.
				ITitaniumDeployManager ddManager = getDebugOnDeviceManager();
				fDebugOnDeviceListener = new DebugOnDevicePromptingListener();
				// Kept in a field so that stop removes this same instance.
				ddManager.addListener(fDebugOnDeviceListener);

				// verify the browser configurations
				BrowserManager.getInstance().verifyBrowserConfigurations();
				return Status.OK_STATUS;
			}
		};
		EclipseUtil.setSystemForJob(job);
		job.schedule();
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// The try/finally clears the shared instance and calls super.stop even if removing a
		// listener throws.
		try
		{
			// remove on-device launch listener
			if (fDebugOnDeviceListener != null)
			{
				getDebugOnDeviceManager().removeListener(fDebugOnDeviceListener);
			}
			// remove packaging listener
			if (fPackagingListener != null)
			{
				DebugPlugin.getDefault().getLaunchManager()
						.removeLaunchListener(fPackagingListener);
				// Cleared so that a second stop does not try to remove the listener again.
				fPackagingListener = null;
			}
		}
		finally
		{
			plugin = null;
			super.stop(context);
		}
	}

	/**
	 * start and stop both get the deploy manager through this method, so overriding it changes the
	 * manager the prompt listener is added to and removed from.
	 */
	protected ITitaniumDeployManager getDebugOnDeviceManager()
	{
		return TitaniumCorePlugin.getDefault().getDeployOnDeviceManager();
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static MobileUIPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Synchronized so that the get-then-put sequence runs for one caller at a time;
	 * ImageRegistry.put rejects a key that is already present.
	 */
	public synchronized static Image getImage(String filepath)
	{
		// The registry creates the Image from its descriptor on first get and owns it afterward,
		// so callers must not dispose it.
		Image img = getDefault().getImageRegistry().get(filepath);
		if (img == null)
		{
			// The bundle id here is the same value as PLUGIN_ID.
			ImageDescriptor desc = imageDescriptorFromPlugin("com.solroro.titanium.mobile.ui", filepath); //$NON-NLS-1$
			getDefault().getImageRegistry().put(filepath, desc);
			img = getDefault().getImageRegistry().get(filepath);
		}
		return img;
	}

	/**
	 * Returns the cached descriptor for the path, adding one from this bundle on first use; unlike
	 * getImage, it creates no Image.
	 */
	public static ImageDescriptor getImageDescriptor(String filePath)
	{
		ImageDescriptor img = getDefault().getImageRegistry().getDescriptor(filePath);
		if (img == null)
		{
			img = imageDescriptorFromPlugin(PLUGIN_ID, filePath);
			getDefault().getImageRegistry().put(filePath, img);
		}
		return img;
	}
}
