package com.solroro.titanium.mobile.ui.android.wizard;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.ITitaniumDeployListener;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.android.launch.AndroidLaunchConfigurationUIUtil;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.ui.widget.AnimatedLabelFeedback;
import com.solroro.titanium.ui.widget.StepsControl;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.ui.util.UIUtils;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.core.LaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.internal.AnimationEngine;

/**
 * Wizard page used for deploying and debugging a Titanium app on an Android device
 *
 */

public class DebugOnDeviceProgressPage extends WizardPage {

	/**
	 * Launch listener registered in createLaunchListener(); terminate() removes it from the launch
	 * manager.
	 */
	private ILaunchListener listener;
	private ILaunchConfiguration launchConfiguration;
	/**
	 * Set by the launch listener once the launch for this wizard's configuration is added. It is
	 * cleared when the debugger connects, so a later terminate() leaves that debug session
	 * running.
	 */
	protected volatile ILaunch launch;
	/**
	 * Deploy listener registered in createLaunchListener(); terminate() removes it from the deploy
	 * manager.
	 */
	private ITitaniumDeployListener deployListener;
	private Composite pageComposite;
	private StepsControl stepControl;
	private Label detailLabel;
	private String[] detailMessages;
	private IProject project;
	private AndroidSDKEntity sdkEntity;
	private Image[] launchAnimationImages;
	private Label spacer;
	private Label launchAnimationLabel;

	/**
	 * Projects on an SDK version below this get the pre-3.1.0 texts for the fifth step, both in
	 * the step list and in the details label.
	 */
	private static final String MINIMUM_SDK_ANDROID_AUTO_LAUNCH = "3.1.0"; //$NON-NLS-1$

	public DebugOnDeviceProgressPage(IProject project, AndroidSDKEntity sdkEntity) {
		super("androidDebugOnDeviceProgressPage");
		this.project = project;
		this.sdkEntity = sdkEntity;

		setDescription(MessageFormat.format(Messages.DebugOnDeviceProgressPage_pageDescription,
				EclipseUtil.getStudioPrefix()));
		setTitle(Messages.DebugOnDeviceProgressPage_pageTitle);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {

		TitaniumProject titaniumProject = new TitaniumProject(project);
		String appName = titaniumProject.getAppName();
		pageComposite = new Composite(parent, SWT.NONE);
		pageComposite.setLayout(GridLayoutFactory.swtDefaults().spacing(5, 5).margins(10, 5).create());

		// Create steps panel
		stepControl = new StepsControl(getTasksNames(titaniumProject));
		getContainer().updateButtons();
		Composite stepComposite = stepControl.createControl(pageComposite);
		GridData gd = (GridData) stepComposite.getLayoutData();
		gd.grabExcessVerticalSpace = false;

		// Create space for the animation label/animation
		launchAnimationLabel = new Label(pageComposite, SWT.NONE);
		// Excluded from layout at first, so it takes no space until its GridData.exclude is set to
		// false.
		launchAnimationLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(105, 120)
				.align(SWT.CENTER, SWT.FILL).exclude(true).create());

		// Add spacer label
		spacer = new Label(pageComposite, SWT.NONE);
		spacer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Set space to empty string for now so the spacer isn't just a line on the page
		spacer.setText(""); //$NON-NLS-1$

		// Add label for details
		detailLabel = new Label(pageComposite, SWT.WRAP);
		detailLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		String step5 = Messages.DebugOnDeviceProgressPage_step5_details;
		// Adjust display text if the project uses an SDK prior to 3.1.0
		try {
			SDKEntity projectSDK = TitaniumMobileSDKTools.getProjectSDK(project);
			// If the project SDK cannot be resolved, the CoreException is logged and the default
			// step text stays.
			if (VersionUtil.compareVersions(projectSDK.getVersion(), MINIMUM_SDK_ANDROID_AUTO_LAUNCH) < 0) {
				step5 = Messages.DebugOnDeviceProgressPage_step5_details_pre310;
			}
		} catch (CoreException e) {
			IdeLog.logError(MobileUIPlugin.getDefault(), e.getMessage());
		}
		// Indexed by the step control's active task index, so the order and count (five) must
		// match getTasksNames().
		detailMessages = new String[] { Messages.DebugOnDeviceProgressPage_step1_details,
				Messages.DebugOnDeviceProgressPage_step2_details,
				Messages.DebugOnDeviceProgressPage_step3_details,
				Messages.DebugOnDeviceProgressPage_step4_details, MessageFormat.format(step5, appName) };

		// Add horizontal separator
		Label separator = new Label(pageComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Create link to troubleshooting page
		createTroubleShootingLink(pageComposite);
		// Lays out the whole parent tree so the wrapped labels get their final size.
		pageComposite.getParent().layout(true, true);
		// Finally, set control
		setControl(pageComposite);

		// Launch the application on device
		launch();
	}

	protected void createTroubleShootingLink(Composite parent) {
		Link troubleShooting = new Link(parent, SWT.WRAP);
		troubleShooting.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		troubleShooting.setText(Messages.DebugOnDeviceProgressPage_notes);
		troubleShooting.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					IWebBrowser browser = MobileUIPlugin.getDefault().getWorkbench().getBrowserSupport()
							.createBrowser(136,
							"Android Debug on Device", //$NON-NLS-1$
							null, null);
					browser.openURL(new URL("http://docs.example/debugging_android_device")); //$NON-NLS-1$
				} catch (Exception ex) {
					IdeLog.logError(MobileUIPlugin.getDefault(), ex);
				}
			}
		});
	}

	/**
	 * Returns a list of launch & build steps that the user will see
	 *
	 * @return the task names
	 */
	protected String[] getTasksNames(TitaniumProject titaniumProject) {
		String step5 = Messages.DebugOnDeviceProgressPage_step5_description;

		// Adjust display text if the project uses an SDK prior to 3.1.0
		try {
			SDKEntity projectSDK = TitaniumMobileSDKTools.getProjectSDK(project);
			if (VersionUtil.compareVersions(projectSDK.getVersion(), MINIMUM_SDK_ANDROID_AUTO_LAUNCH) < 0) {
				step5 = Messages.DebugOnDeviceProgressPage_step5_description_pre310;
			}
		} catch (CoreException e) {
			IdeLog.logError(MobileUIPlugin.getDefault(), e.getMessage());
		}
		// The order matters: the deploy listener maps deploy states to indexes 1 to 4 of this
		// array, and detailMessages uses the same indexes.
		return new String[] { Messages.DebugOnDeviceProgressPage_step1_description,
				Messages.DebugOnDeviceProgressPage_step2_description,
				Messages.DebugOnDeviceProgressPage_step3_description,
				Messages.DebugOnDeviceProgressPage_step4_description,
				MessageFormat.format(step5, titaniumProject.getAppName()) };
	}

	/**
	 * Getter for the launch mode for this deployment. Default value is the debug mode
	 *
	 * @return the launch mode
	 */
	protected String getLaunchMode() {
		return ILaunchManager.DEBUG_MODE;
	}

	/**
	 * Getter for the launch configuration type to be used for the deployment
	 *
	 * @return the launch configuration type id
	 */
	protected String getLaunchConfigurationType() {
		return "com.solroro.titanium.mobile.ui.android.device.debugger.launchConfigurationType"; //$NON-NLS-1$
	}

	/**
	 * Registers the listeners and launches the application in the background
	 */
	public void launch() {
		// Listeners must exist before the launch starts, or launchAdded() could miss the new
		// launch and the early deploy states would be lost.
		createLaunchListener();
		// Moves the step control to index 1 up front. A later DEVICE_CONNECTED state, which also
		// maps to 1, then changes nothing.
		incrementStep(1);

		try {
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationType type = launchManager.getLaunchConfigurationType(getLaunchConfigurationType());
			// The listeners compare launch configurations by reference, so this exact instance
			// identifies the wizard's launch.
			launchConfiguration = AndroidLaunchConfigurationUIUtil.createInstallerLaunchConfiguration(type, project,
					sdkEntity);
			DebugUIPlugin.launchInBackground(launchConfiguration, getLaunchMode());
		} catch (CoreException e) {
			IdeLog.logError(MobileUIPlugin.getDefault(), e);
			// If the launch could not be started, launch is still null, so terminate() only
			// removes the launch listener.
			terminate();
		}
	}

	/**
	 * Called when the associated launch has to be terminated
	 */
	public void terminate() {
		ILaunch currentLaunch = launch;
		if (currentLaunch != null) {
			try {
				// The canceled flag is set before terminating, so it is already on the launch when
				// the terminate notification goes out.
				currentLaunch.setAttribute("com.solroro.titanium.mobile.ui.wizard.canceled", Boolean.TRUE.toString()); //$NON-NLS-1$
				currentLaunch.terminate();

				// The cast relies on the platform launch manager being the internal LaunchManager,
				// because fireUpdate is not on ILaunchManager.
				LaunchManager lm = (LaunchManager) DebugPlugin.getDefault().getLaunchManager();
				lm.fireUpdate(new ILaunch[] { currentLaunch }, LaunchManager.TERMINATE);
			} catch (DebugException e) {
				IdeLog.logError(MobileUIPlugin.getDefault(), e);
			}
		}
		if (listener != null) {
			DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(listener);
		}
		if (deployListener != null) {
			TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().removeListener(deployListener);
		}
	}

	private void createLaunchListener() {
		ITitaniumDeployListener debugOnDeviceListener = new ITitaniumDeployListener() {

			@Override
			public void stateChanged(ILaunch launch, TitaniumDeployStep currentStep) {
				// The deploy manager reports every deployment, so events for other launch
				// configurations are ignored.
				if (launchConfiguration != launch.getLaunchConfiguration()) {
					return;
				}
				// A terminated launch unregisters this listener but still has its last state
				// processed below.
				if (launch.isTerminated()) {
					TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().removeListener(this);
				}
				// Zero means the state has no matching step, and nothing is updated.
				int step = 0;

				switch (currentStep) {
					case DEVICE_CONNECTED:
						step = 1;
						break;
					case COMPILING_RESOURCES:
						step = 2;
						break;
					case INSTALLING_APPLICATION:
						step = 3;
						break;
					case APPLICATION_INSTALLED:
						step = 4;
						break;
					case DEBUGGER_CONNECTED:
						// Clearing the field before the wizard closes means a cancel that triggers
						// terminate() leaves the connected debug session running.
						DebugOnDeviceProgressPage.this.launch = null;
						TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().removeListener(this);
						UIUtils.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								IWizardContainer container = getContainer();
								// The page may no longer belong to a wizard container by the time
								// this runs.
								if (container != null) {
									container.getShell().close();
								}
							}
						});
						return;
					default:
						break;
				}

				if (step == 0) {
					return;
				}
				// Clear error message
				setErrorMessageInUI(null);
				final int newStep = step;
				// Widgets may only be touched on the UI thread, so the step update is posted with
				// asyncExec.
				UIUtils.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						incrementStep(newStep);
						// this ensures all the labels appear correctly
						if (!pageComposite.isDisposed()) {
							pageComposite.getParent().layout(true, true);
						}
					}
				});
			}

			@Override
			public void error(ILaunch launch, TitaniumDeployError error, String additionalInfo) {
				if (launchConfiguration != launch.getLaunchConfiguration()) {
					return;
				}
				// Only these three errors change the UI. A timeout closes the wizard first, then
				// shows the warning with no parent shell.
				switch (error) {
					case NO_DEVICE:
						setErrorMessageInUI(Messages.DebugOnDeviceProgressPage_noDevicesError);
						break;
					case CHECKING_SDCARD:
						setErrorMessageInUI(Messages.DebugOnDeviceProgressPage_sdcardError);
						break;
					case WAITING_TIME_OUT:
						UIUtils.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								getContainer().getShell().close();
								MessageDialog
										.openWarning(
												null,
												Messages.DebugOnDeviceProgressPage_timeoutTitle,
												Messages.DebugOnDeviceProgressPage_timeoutMessage);
							}
						});
						break;
					default:
						break;
				}
			}

			/**
			 * Set the error message in ui so that it surely happens in ui thread. This method will take care of calling
			 * setErrorMessage() in UI thread
			 *
			 * @param error
			 *            the error message, or null to clear it
			 */
			private void setErrorMessageInUI(final String error) {
				UIUtils.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						setErrorMessage(error);
					}
				});
			}
		};

		// Register it in the DeployOnDeviceManager
		deployListener = debugOnDeviceListener;
		TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().addListener(debugOnDeviceListener);

		// Create IDebug launch listener
		listener = new ILaunchListener() {
			@Override
			public void launchAdded(ILaunch aLaunch) {
				// Finds out the launch associated to this wizard
				if (launchConfiguration == aLaunch.getLaunchConfiguration()) {
					// The field is assigned (the parameter is aLaunch), and the launch is marked
					// as started from this wizard.
					launch = aLaunch;
					launch.setAttribute("com.solroro.titanium.mobile.ui.wizard.initiated", Boolean.TRUE.toString()); //$NON-NLS-1$
				}
			}

			@Override
			public void launchRemoved(ILaunch launch) {
			}

			@Override
			public void launchChanged(ILaunch launch) {
			}
		};

		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(listener);
	}

	/**
	 * this method promotes the current step and updates the details label
	 *
	 * @param step
	 *            the step to promote
	 */
	private void incrementStep(int step) {
		// Updates arrive asynchronously and may run after the page's widgets are disposed.
		if (!detailLabel.isDisposed()) {
			int activeTaskStep = stepControl.getActiveTaskIndex();
			// Steps only move forward. Example: active index 1 and step 4 mean three nextTask()
			// calls, landing on index 4. A step at or below the active index is ignored.
			if (activeTaskStep < step) {
				// we skipped one or two steps, so try to do them all
				int stepsToDo = step - activeTaskStep;
				for (int i = 0; i < stepsToDo; i++) {
					stepControl.nextTask();
				}
				// Keeps the index within detailMessages, which holds five entries (indexes 0 to
				// 4).
				if (stepControl.getActiveTaskIndex() < detailMessages.length) {
					detailLabel.setText(detailMessages[stepControl.getActiveTaskIndex()]);
				}
			}
			stepControl.getActiveTaskIndex();
			stepControl.getTasksCount();
		}
	}

	/**
	 * Loads animation and triggers displaying it on the screen
	 */
	private void showLaunchOnDeviceAnimation() {
		loadLaunchAnimation();
		if (!ArrayUtil.isEmpty(launchAnimationImages)) {
			((GridData) launchAnimationLabel.getLayoutData()).exclude = false;
			((GridData) spacer.getLayoutData()).exclude = true;
			AnimatedLabelFeedback feedback = new AnimatedLabelFeedback(launchAnimationLabel.getShell(),
					launchAnimationLabel, launchAnimationImages);
			new AnimationEngine(feedback, -1, 100L).schedule();

			pageComposite.getParent().layout(true, true);
		}

	}

	/**
	 * Creates array of images from animation, by splitting animation gif to separate frames
	 */
	private void loadLaunchAnimation() {
		try {
			URL url = FileLocator.find(TitaniumUIPlugin.getDefault().getBundle(), new Path(
					"/icons/full/anim/android_launch_animation.gif"), null); //$NON-NLS-1$
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.load(url.openStream());

			// One SWT Image per GIF frame. These are OS resources that dispose() releases.
			launchAnimationImages = new Image[imageLoader.data.length];
			for (int i = 0; i < imageLoader.data.length; i++) {
				ImageData nextFrameData = imageLoader.data[i];
				launchAnimationImages[i] = new Image(UIUtils.getDisplay(), nextFrameData);
			}
		} catch (IOException e) {
			IdeLog.logError(TitaniumUIPlugin.getDefault(), "Error while loading gif animation", e); //$NON-NLS-1$
		}
	}

	@Override
	public void dispose() {
		// The images exist only if the animation was loaded. The field is set to null afterwards
		// so a second dispose() does not free them twice.
		if (!ArrayUtil.isEmpty((launchAnimationImages))) {
			for (Image image : launchAnimationImages) {
				image.dispose();
			}
			launchAnimationImages = null;
		}
		super.dispose();
	}
}
