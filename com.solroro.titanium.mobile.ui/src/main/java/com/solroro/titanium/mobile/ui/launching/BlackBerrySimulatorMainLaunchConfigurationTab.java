/*
 * Builds the BlackBerry simulator fields inside the base class's platform group and moves the NDK
 * choice and the simulator IP between those widgets and a launch configuration. The framework
 * calls setDefaults on a new configuration, initializeFrom to fill the widgets, performApply to
 * write them back and isValid to gate the launch. Each widget change marks the tab dirty so the
 * dialog applies and validates again. The NDK is stored twice, as its version and as its path, and
 * is read back by version through BlackBerrySDKLocator.
 */
package com.solroro.titanium.mobile.ui.launching;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKEntity;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKTools;
import com.solroro.titanium.ui.launching.BaseTitaniumLaunchConfigurationTab;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Main BlackBerry simulator tab: the NDK target ("sdk_version", "blackberry_ndk_path") and the simulator's IP
 * address ("blackberry_simulator_ip"; empty means the one of the BlackBerry preferences).
 */
public class BlackBerrySimulatorMainLaunchConfigurationTab extends BaseTitaniumLaunchConfigurationTab
{
	/**
	 * Lists the SDKs the locator reports as available; its selection is the NDK that performApply
	 * stores.
	 */
	private ComboViewer sdkViewer;
	private Text simulatorIP;

	@Override
	protected Group createPlatformControl(Composite parent)
	{
		Group platformGroup = super.createPlatformControl(parent);
		new Label(platformGroup, SWT.LEFT).setText(
				StringUtil.makeFormLabel(Messages.BlackBerrySimulatorMainLaunchConfigurationTab_sdkLabel));
		sdkViewer = new ComboViewer(platformGroup, SWT.READ_ONLY | SWT.DROP_DOWN);
		sdkViewer.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());
		sdkViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The available SDKs are read once, when the controls are built.
		sdkViewer.setInput(BlackBerrySDKLocator.getInstance().getAvailable());
		// Each selection change marks the tab dirty and asks the dialog to refresh its buttons and
		// messages.
		sdkViewer.addSelectionChangedListener(event -> {
			setDirty(true);
			updateLaunchConfigurationDialog();
		});

		new Label(platformGroup, SWT.LEFT).setText(
				StringUtil.makeFormLabel(Messages.BlackBerrySimulatorMainLaunchConfigurationTab_simulatorIP));
		simulatorIP = new Text(platformGroup, SWT.BORDER | SWT.SINGLE);
		simulatorIP.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// The preference IP appears only as greyed hint text, and getText stays empty. An
		// untouched field is therefore stored as an empty IP.
		simulatorIP.setMessage(BlackBerrySDKTools.getSimulatorIP());
		simulatorIP.addModifyListener(event -> {
			setDirty(true);
			updateLaunchConfigurationDialog();
		});

		createLogLevelControl(platformGroup);
		return platformGroup;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		super.setDefaults(configuration);
		// With no SDK installed, the latest version is null and both attributes are set to null.
		// isValid later reports that as the select-SDK error.
		BlackBerrySDKEntity sdk = (BlackBerrySDKEntity) BlackBerrySDKLocator.getInstance().getLatestVersion();
		configuration.setAttribute("sdk_version", (sdk != null) ? sdk.getVersion() : null); //$NON-NLS-1$
		configuration.setAttribute("blackberry_ndk_path", (sdk != null) ? sdk.getPath().toString() : null); //$NON-NLS-1$
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);
		try
		{
			String sdkVersion = configuration.getAttribute("sdk_version", (String) null); //$NON-NLS-1$
			// The version must still be known to the locator. A stored version that is no longer
			// installed clears the combo instead of leaving a stale entry selected.
			if (sdkVersion != null && BlackBerrySDKLocator.getInstance().findVersion(sdkVersion) != null)
			{
				sdkViewer.setSelection(new StructuredSelection(BlackBerrySDKLocator.getInstance().findVersion(sdkVersion)));
			}
			else
			{
				sdkViewer.setSelection(StructuredSelection.EMPTY);
			}
			// A configuration without the IP attribute shows an empty field, which leaves the hint
			// visible.
			simulatorIP.setText(configuration.getAttribute("blackberry_simulator_ip", StringUtil.EMPTY)); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);
		// An empty selection gives a null first element, so both SDK attributes are written as
		// null.
		BlackBerrySDKEntity sdk = (BlackBerrySDKEntity) ((IStructuredSelection) sdkViewer.getSelection()).getFirstElement();
		configuration.setAttribute("sdk_version", (sdk != null) ? sdk.getVersion() : null); //$NON-NLS-1$
		configuration.setAttribute("blackberry_ndk_path", (sdk != null) ? sdk.getPath().toString() : null); //$NON-NLS-1$
		// Trimmed so that an IP of only spaces counts as empty in isValid.
		configuration.setAttribute("blackberry_simulator_ip", simulatorIP.getText().trim()); //$NON-NLS-1$
	}

	@Override
	public boolean isValid(ILaunchConfiguration configuration)
	{
		if (!super.isValid(configuration))
		{
			return false;
		}
		try
		{
			String sdkVersion = configuration.getAttribute("sdk_version", (String) null); //$NON-NLS-1$
			// Validates the stored configuration, not the widgets: an unknown or missing version
			// fails.
			if (sdkVersion == null || BlackBerrySDKLocator.getInstance().findVersion(sdkVersion) == null)
			{
				setErrorMessage(Messages.BlackBerrySimulatorMainLaunchConfigurationTab_SelectSDKError);
				return false;
			}
			// Fails only when both IPs are empty. For example, a blank field passes while the
			// BlackBerry preferences hold an address.
			if (StringUtil.isEmpty(configuration.getAttribute("blackberry_simulator_ip", StringUtil.EMPTY)) //$NON-NLS-1$
					&& StringUtil.isEmpty(BlackBerrySDKTools.getSimulatorIP()))
			{
				setErrorMessage(Messages.BlackBerrySimulatorMainLaunchConfigurationTab_SelectSimulatorError);
				return false;
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
			// A configuration that can't be read is treated as invalid.
			return false;
		}
		return true;
	}

	public String getName()
	{
		return Messages.BlackBerrySimulatorMainLaunchConfigurationTab_mainTabName;
	}

	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.mobile.ui.blackberry.simulator.launchConfigurationType"; //$NON-NLS-1$
	}

	@Override
	protected boolean isProjectValid(IProject project)
	{
		// Adds to the base check the requirement that the project's deploy targets include
		// BlackBerry.
		return super.isProjectValid(project) && new TitaniumProject(project).isBlackBerryDeployTarget();
	}
}
