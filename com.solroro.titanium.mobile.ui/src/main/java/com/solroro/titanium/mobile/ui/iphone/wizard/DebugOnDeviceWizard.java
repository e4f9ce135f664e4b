/*
 * Runs an iOS debug-on-device session from a wizard that stays open after Finish and turns its
 * page into a progress view. performFinish saves the configuration, replaces the page content with
 * a four-step StepsControl and detail text, registers a deploy listener and a launch listener, and
 * then starts the launch through DebugOnDeviceIOSConfigurator. The launch listener records the
 * ILaunch built from this wizard's configuration so that performCancel can terminate it. The
 * deploy listener advances the steps on the UI thread and closes the dialog when the debugger
 * connects, or cancels and reports an error on a dependency failure. Both listeners match events
 * by reference against the shared launchConfiguration field.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.ITitaniumDeployListener;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.ui.widget.AnimatedLabelFeedback;
import com.solroro.titanium.ui.widget.StepsControl;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.dialogs.MinimizableWizardDialog;
import com.aptana.ui.util.ImageDecoratorUtil;
import com.aptana.ui.util.UIUtils;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.internal.core.LaunchManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.internal.AnimationEngine;

/**
 * This is the iOS Debug On Device Wizard.
 */
public class DebugOnDeviceWizard extends AbstractiPhonePackagingWizard
{

	/**
	 * Link to help document
	 */
	private static final String DEBUGGING_HELP_URL = "http://docs.example/debugging_iOS_device"; //$NON-NLS-1$

	/**
	 * Launch configuration used for debug
	 */
	private ILaunchConfiguration launchConfiguration;
	/**
	 * pointer to used to cancel launch, if user hits cancel button.
	 */
	private volatile ILaunch launch;
	/**
	 * listener to track launch changes
	 */
	private ILaunchListener listener;
	/**
	 * Deploy listener registered in createLaunchListener(); performCancel removes it from the deploy
	 * manager.
	 */
	private ITitaniumDeployListener deployListener;

	/**
	 * UI elements that needs field reference for dynamic manipulation.
	 */
	private Composite pageComposite;
	private StepsControl stepControl;
	private Label detailLabel;
	/**
	 * Entry i is shown under the steps when task i becomes active, so its order must follow
	 * getTasksNames.
	 */
	private String[] detailMessages;
	/**
	 * Frames of the launch GIF, created by loadLaunchAnimation and disposed in dispose.
	 */
	private Image[] launchAnimationImages;
	private Label launchAnimationLabel;
	/**
	 * Empty label that holds the animation's place while the animation label is excluded from
	 * layout; showLaunchOnDeviceAnimation reverses which of the two is excluded.
	 */
	private Label spacer;

	/**
	 * listener for installer output stream
	 */
	private IStreamListener installerStreamListener;

	/**
	 * Constructor.
	 */
	public DebugOnDeviceWizard()
	{
		// Debugging on a device uses the development provisioning profile.
		super(ProvisioningProfile.ProvisioningProfileType.DEVELOPMENT);
		setHelpAvailable(false);
		this.setDefaultPageImageDescriptor(ImageDecoratorUtil.getCompositeWizbanDescriptor(MobileUIPlugin
				.getImageDescriptor("icons/full/wizban/run_device_apple_wiz.png"))); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solroro.titanium.mobile.ui.iphone.wizard.AbstractiPhonePackagingWizard#createPackagingConfigurator()
	 */
	@Override
	protected IPlatformBuildConfigurator createPackagingConfigurator()
	{
		// Debug mode is set on the shared configuration before the configurator that reads it is
		// created.
		iosConfiguration.setMode(ILaunchManager.DEBUG_MODE, true);
		return new DebugOnDeviceIOSConfigurator(iosConfiguration, isFull);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solroro.titanium.mobile.ui.iphone.wizard.AbstractiPhonePackagingWizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
		// Without a configurator nothing is saved or launched, yet false is still returned, so the
		// wizard stays open.
		if (packagingConfigurator != null)
		{
			if (project != null)
			{
				// update the property for the project to set the wizard complete.
				try
				{
					// Marks the project as having completed the wizard; a failure is only logged
					// and the launch still goes ahead.
					project.setPersistentProperty(wizardCompleteProperty, Boolean.TRUE.toString());
				}
				catch (CoreException e)
				{
					IdeLog.logError(MobileUIPlugin.getDefault(), e);
				}
			}

			packagingConfigurator.saveConfiguration();

			// The status UI must exist before the listeners are added, because deploy callbacks
			// call incrementStep, which reads detailLabel, stepControl and detailMessages.
			createDebugStatusUI();
			createLaunchListener();

			// Marks the first progress task active before the launch begins.
			incrementStep(1);
			// Creates the debug launch configuration and starts it in the background; the
			// configuration is read back next so both listeners can match launches against it.
			packagingConfigurator.buildConfiguration(null);
			launchConfiguration = ((DebugOnDeviceIOSConfigurator) packagingConfigurator).getLaunchConfiguration();
		}

		// the wizard stays open; the deploy listener closes it
		return false;
	}

	/**
	 * @return launchConfiguration
	 */
	public ILaunchConfiguration getLaunchConfiguration()
	{
		return launchConfiguration;
	}

	/**
	 * creates listener to track progress on remote deploy to device.
	 */
	private void createLaunchListener()
	{
		// Track progress of build and deploy
		ITitaniumDeployListener debugOnDeviceListener = new ITitaniumDeployListener()
		{
			public void stateChanged(final ILaunch launch, TitaniumDeployStep deployStep)
			{
				// Compared by reference, so only events for launches holding the very
				// configuration object this wizard created get through.
				if (launchConfiguration != launch.getLaunchConfiguration())
				{
					return;
				}
				// A terminated launch unregisters the listener, but its step is still handled
				// below.
				if (launch.isTerminated())
				{
					TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().removeListener(this);
				}
				// newStep counts the tasks to advance: installing moves one, iTunes sync moves
				// two, and any other step moves none.
				int newStep = 0;
				switch (deployStep)
				{
					case INSTALLING_APPLICATION:
						newStep++;
						break;
					case ITUNE_SYNC_INITIATED:
						newStep = 2;
						break;
					case DEBUGGER_CONNECTED:
						// Clearing launch first means a later performCancel will not terminate the
						// connected debug session.
						DebugOnDeviceWizard.this.launch = null;
						TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().removeListener(this);
						// The shell must be closed on the UI thread; the container is null-checked
						// in case the wizard is already gone.
						UIUtils.getDisplay().asyncExec(new Runnable()
						{
							public void run()
							{
								IWizardContainer container = getContainer();
								if (container != null)
								{
									container.getShell().close();
								}
							}
						});
						return;
				}
				// Steps that map to no advance return without queuing UI work.
				if (newStep == 0)
				{
					return;
				}
				// A final copy is needed so the anonymous Runnable can capture the value.
				final int _newStep = newStep;
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						incrementStep(_newStep);
						// The page may already be disposed when this runs, if the dialog closed;
						// incrementStep checks detailLabel on its own.
						if (!pageComposite.isDisposed())
						{
							pageComposite.getParent().layout(true, true);
						}
					}
				});
			}

			public void error(final ILaunch launch, TitaniumDeployError error, final String additionalInfo)
			{
				if (launchConfiguration != launch.getLaunchConfiguration())
				{
					return;
				}
				switch (error)
				{
					// A dependency failure ends the session: the listener unregisters, and then on
					// the UI thread the wizard cancels the launch, closes and shows the error.
					case CHECK_DEPENDENCIES:
						TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().removeListener(this);
						UIUtils.getDisplay().asyncExec(new Runnable()
						{
							public void run()
							{
								// cancel, close and report the build failure
								performCancel();
								IWizardContainer container = getContainer();
								if (container != null)
								{
									container.getShell().close();
								}
								// Without extra details the plain dependency message is shown;
								// otherwise the details are formatted into the longer message.
								if (StringUtil.isEmpty(additionalInfo))
								{
									MessageDialog
											.openError(
													UIUtils.getActiveShell(),
													Messages.DebugOnDeviceWizard_buildFailedTitle,
													Messages.DebugOnDeviceWizard_buildFailed_checkDependencies);
								}
								else
								{
									MessageDialog
										.openError(
												UIUtils.getActiveShell(),
												Messages.DebugOnDeviceWizard_buildFailedTitle,
												MessageFormat
														.format(
																Messages.DebugOnDeviceWizard_buildFailed_checkDependenciesWithDetails,
																additionalInfo));
								}
							}
						});
						break;

					// Other errors are ignored and leave the listener registered.
					default:
						// do nothing for now.
						break;
				}
			}
		};
		// The deploy listener removes itself on termination, on debugger connection, or on a
		// dependency error; performCancel removes it too.
		deployListener = debugOnDeviceListener;
		// The reference kept in deployListener lets performCancel remove this listener later.
		TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().addListener(debugOnDeviceListener);

		// get the proper launch and append initiated attribute
		listener = new ILaunchListener()
		{

			public void launchRemoved(ILaunch launchRemoved)
			{
			}

			// Records the launch started from this wizard's configuration so performCancel can
			// terminate it, and tags it as started by the wizard.
			public void launchAdded(ILaunch launchAdded)
			{
				if (launchConfiguration == launchAdded.getLaunchConfiguration())
				{
					launch = launchAdded;
					launchAdded.setAttribute("com.solroro.titanium.mobile.ui.wizard.initiated", //$NON-NLS-1$
							Boolean.TRUE.toString());
				}
			}

			public void launchChanged(ILaunch launchChanged)
			{

			}

		};
		// In this class the launch listener is removed only in performCancel.
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(listener);
	}

	/**
	 * @return the names of the steps shown while debugging on the device
	 */
	protected String[] getTasksNames(TitaniumProject titaniumProject)
	{
		// Four step names; detailMessages in createDebugStatusUI is indexed in the same order, and
		// the deploy listener's step counts move through them.
		return (new String[] { Messages.DebugOnDeviceWizard_Step1, Messages.DebugOnDeviceWizard_Step2,
				Messages.DebugOnDeviceWizard_Step3,
				MessageFormat.format(Messages.DebugOnDeviceWizard_Step4, titaniumProject.getAppName()) });
	}

	/**
	 * creates the ui for the debug launch progress. Replaces current wizard page content.
	 */
	private void createDebugStatusUI()
	{
		// get the current UI info
		TitaniumProject titaniumProject = new TitaniumProject(project);
		String appName = titaniumProject.getAppName();

		IWizardContainer container = getContainer();
		// The current page must be an AbstractiPhonePackagingPage, or this cast throws
		// ClassCastException.
		AbstractiPhonePackagingPage currentPage = (AbstractiPhonePackagingPage) container.getCurrentPage();
		pageComposite = (Composite) currentPage.getControl();

		// create new controls.
		stepControl = new StepsControl(getTasksNames(titaniumProject));

		// hide page ui
		currentPage.setComponentCompositeVisibility(false);

		// When the dialog supports it, hiding is enabled; updateButtons then refreshes the buttons
		// for the changed page.
		if (container instanceof MinimizableWizardDialog)
		{
			((MinimizableWizardDialog) container).enableHiding(true);
		}
		container.updateButtons();

		// add steps control to display
		Composite stepComposite = stepControl.createControl(pageComposite);
		GridData gd = (GridData) stepComposite.getLayoutData();
		// Stops the step list from taking spare height, which leaves room for the labels added
		// below.
		gd.grabExcessVerticalSpace = false;

		// alter spacing
		GridLayout layout = (GridLayout) pageComposite.getLayout();
		layout.verticalSpacing = 5;
		layout.marginWidth = 10;

		// add launch animation label
		launchAnimationLabel = new Label(pageComposite, SWT.NONE);
		// Excluded from layout until showLaunchOnDeviceAnimation reveals it; the hint reserves 105
		// by 120 pixels for the frames.
		launchAnimationLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(105, 120)
				.align(SWT.CENTER, SWT.FILL).exclude(true).create());

		// create a spacer
		spacer = new Label(pageComposite, SWT.NONE);
		spacer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		spacer.setText(""); //$NON-NLS-1$
		// add descriptive label
		detailLabel = new Label(pageComposite, SWT.WRAP);
		detailLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// incrementStep indexes this array by the active task index, so it must keep the same
		// count and order as getTasksNames.
		detailMessages = new String[] {
				MessageFormat.format(Messages.DebugOnDeviceWizard_DetailStep1, EclipseUtil.getStudioPrefix()),
				Messages.DebugOnDeviceWizard_DetailStep2,
				Messages.DebugOnDeviceWizard_DetailStep3,
				MessageFormat.format(Messages.DebugOnDeviceWizard_DetailStep4, appName) };

		// separator
		Label separator = new Label(pageComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// add troubleshooting link
		createTroubleShootingLink(pageComposite);

		// Lays out the parent again, because controls were hidden and added after the page was
		// first laid out.
		pageComposite.getParent().layout(true, true);
	}

	/**
	 * helper to format link for troubleshooting.
	 * 
	 * @param parent
	 */
	protected void createTroubleShootingLink(Composite parent)
	{
		// add troubleshooting link
		Link troubleShooting = new Link(parent, SWT.WRAP);
		troubleShooting.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		troubleShooting.setText(Messages.DebugOnDeviceWizard_Status_Help_Link);
		troubleShooting.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// open Debugging help
				try
				{
					// Any failure while creating the browser, building the URL or opening it is
					// only logged.
					IWebBrowser browser = MobileUIPlugin
							.getDefault()
							.getWorkbench()
							.getBrowserSupport()
							.createBrowser(136, "iOS Debug on Device", null, null); //$NON-NLS-1$
					browser.openURL(new URL(DEBUGGING_HELP_URL));
				}
				catch (Exception ex)
				{
					IdeLog.logError(MobileUIPlugin.getDefault(), ex);
				}
			}

		});
	}

	/**
	 * increments the step.
	 * 
	 * @param count
	 */
	private void incrementStep(int count)
	{
		// Returns early once the page is disposed, since the deploy listener can post calls after
		// the dialog has closed.
		if (detailLabel.isDisposed())
		{
			return;
		}
		// Each pass calls nextTask and then shows the message for the active index; with count 2
		// the label ends on the message for the index reached after the second call. The length
		// check skips indexes past the last message.
		for (int i = 0; i < count; ++i)
		{
			stepControl.nextTask();
			if (stepControl.getActiveTaskIndex() < detailMessages.length)
			{
				detailLabel.setText(detailMessages[stepControl.getActiveTaskIndex()]);
			}
		}
	}

	/**
	 * put up the launch to device animation.
	 */
	private void showLaunchOnDeviceAnimation()
	{
		loadLaunchAnimation();
		// If loading failed or the GIF had no frames, the page is left as it was; otherwise the
		// animation label takes the spacer's place in the layout.
		if (!ArrayUtil.isEmpty(launchAnimationImages))
		{
			((GridData) launchAnimationLabel.getLayoutData()).exclude = false;
			((GridData) spacer.getLayoutData()).exclude = true;
			AnimatedLabelFeedback feedback = new AnimatedLabelFeedback(launchAnimationLabel.getShell(),
					launchAnimationLabel, launchAnimationImages);
			AnimationEngine engine = new AnimationEngine(feedback, -1, 100);
			engine.schedule();
			pageComposite.getParent().layout(true, true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solroro.titanium.mobile.ui.iphone.wizard.AbstractiPhonePackagingWizard#performCancel()
	 */
	@Override
	public boolean performCancel()
	{
		// The volatile field is read once, so the deploy listener clearing it cannot make it null
		// between the check and its use.
		ILaunch currentLaunch = launch;
		if (currentLaunch != null)
		{
			try
			{
				// Tags the launch as canceled and terminates it; fireUpdate then reports the
				// termination to the launch manager's listeners.
				currentLaunch.setAttribute("com.solroro.titanium.mobile.ui.wizard.canceled", //$NON-NLS-1$
						Boolean.TRUE.toString());
				currentLaunch.terminate();
				((LaunchManager) DebugPlugin.getDefault().getLaunchManager()).fireUpdate(new ILaunch[] { currentLaunch },
						LaunchManager.TERMINATE);
			}
			catch (DebugException e)
			{
				IdeLog.logError(MobileUIPlugin.getDefault(), e);
			}

		}
		// Both listeners are unregistered whether or not a launch was recorded.
		if (listener != null)
		{
			DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(listener);
		}
		if (deployListener != null)
		{
			TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().removeListener(deployListener);
		}
		return super.performCancel();
	}

	@Override
	public void dispose()
	{
		// Each frame holds a native resource and is disposed; nulling the array keeps a second
		// dispose from freeing them again.
		if (this.launchAnimationImages != null)
		{
			for (Image image : launchAnimationImages)
			{
				image.dispose();
			}
			launchAnimationImages = null;
		}
		super.dispose();
	}

	/**
	 * Loads up the launch animation
	 */
	private void loadLaunchAnimation()
	{
		try
		{
			// Finds the GIF in the UI plugin bundle and turns each frame into an Image on the
			// display.
			URL url = FileLocator.find(TitaniumUIPlugin.getDefault().getBundle(), new Path(
					"/icons/full/anim/iphone_launch_animation.gif"), null);//$NON-NLS-1$
			ImageLoader imageLoader = new ImageLoader();
			ImageData[] imageData = imageLoader.load(url.openStream());
			launchAnimationImages = new Image[imageData.length];
			for (int i = 0; i < imageData.length; i++)
			{
				ImageData nextFrameData = imageData[i];
				launchAnimationImages[i] = new Image(UIUtils.getDisplay(), nextFrameData);
			}
		}
		catch (IOException e)
		{
			// On an IOException the array keeps its previous value, which is null on the first
			// load.
			IdeLog.logError(TitaniumUIPlugin.getDefault(), "Error while loading gif animation", e); //$NON-NLS-1$
		}
	}
}
