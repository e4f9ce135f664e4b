/*
 * Builds the iOS simulator launch configuration tab by adding device, SDK, simulator and display
 * combos to the platform group inherited from the base tab, and moves each choice between those
 * combos and the launch configuration. setDefaults writes the attribute strings "sim_device",
 * "sdk_version", "simulator_version" and "display", initializeFrom turns them into combo
 * selections, and performApply writes the selections back under the same keys.
 * createPlatformControl must run before initializeFrom and performApply, because those read the
 * viewer fields it creates. The device combo exists only when the SDK locator reports iPad
 * support, so deviceViewer can stay null. Each selection change marks the tab dirty and refreshes
 * the dialog, and isValid rejects a configuration whose stored SDK version the locator cannot
 * find.
 */
package com.solroro.titanium.mobile.ui.launching;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobile.iphone.launching.IIOSLaunchConfigurationConstants;
import com.solroro.titanium.mobile.preferences.IOSDisplayType;
import com.solroro.titanium.mobile.preferences.MobilePreferenceUtil;
import com.solroro.titanium.ui.launching.BaseTitaniumLaunchConfigurationTab;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;

import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class IOSSimulatorMainLaunchConfigurationTab extends BaseTitaniumLaunchConfigurationTab
{

	/**
	 * Shared by the SDK, simulator and display combos: marking the tab dirty and refreshing the
	 * dialog lets Apply and isValid see the new choice.
	 */
	private final class SelectionChangeListener implements ISelectionChangedListener
	{
		public void selectionChanged(SelectionChangedEvent event)
		{
			setDirty(true);
			updateLaunchConfigurationDialog();
		}
	}

	/**
	 * Stays null unless the locator reports iPad support, which is why initializeFrom and
	 * performApply check it before use.
	 */
	private ComboViewer deviceViewer;
	private ComboViewer sdkViewer;
	private ComboViewer simulatorsViewer;
	private ComboViewer displayOptionsComboViewer;

	@Override
	protected Group createPlatformControl(Composite comp)
	{
		Group platformGroup = super.createPlatformControl(comp);

		// Without iPad support no device combo is built, so "sim_device" is stored as null by
		// performApply.
		if (IOSSDKLocator.getInstance().isIPadSupported())
		{
			Label label = new Label(platformGroup, SWT.LEFT);
			label.setText(StringUtil.makeFormLabel(Messages.IOSSimulatorMainLaunchConfigurationTab_Device_Label));
			label.setLayoutData(GridDataFactory.swtDefaults().create());

			deviceViewer = new ComboViewer(platformGroup, SWT.SINGLE | SWT.READ_ONLY);
			deviceViewer.getControl().setLayoutData(
					GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());

			deviceViewer.setContentProvider(ArrayContentProvider.getInstance());
			deviceViewer.setLabelProvider(new LabelProvider());
			// The default LabelProvider shows each entry of SIMULATION_DEVICE_LIST through its
			// toString.
			deviceViewer.setInput(IIOSLaunchConfigurationConstants.SIMULATION_DEVICE_LIST);

			deviceViewer.addSelectionChangedListener(new ISelectionChangedListener()
			{

				public void selectionChanged(SelectionChangedEvent event)
				{
					setDirty(true);
					updateLaunchConfigurationDialog();
					// the iPad simulator needs SDK 3.2 or later, so narrow the SDK list and keep the prior choice
					boolean isIPad = "iPad".equals(((IStructuredSelection) deviceViewer.getSelection())
							.getFirstElement());
					// The current SDK selection is saved before setInput replaces the items, then
					// reapplied so the user's SDK stays chosen when it is still in the new list.
					// This works because sdkViewer, created further down, exists before any
					// selection event fires.
					ISelection selection = sdkViewer.getSelection();
					sdkViewer.setInput(isIPad ? IOSSDKLocator.getInstance().findVersionsInRange("3.2", null)
							: IOSSDKLocator.getInstance().getAvailable());
					sdkViewer.setSelection(selection);
				}
			});
		}

		Label label = new Label(platformGroup, SWT.LEFT);
		label.setText(StringUtil.makeFormLabel(Messages.IOSSimulatorMainLaunchConfigurationTab_SDK_Label));
		label.setLayoutData(GridDataFactory.swtDefaults().create());

		sdkViewer = new ComboViewer(platformGroup, SWT.SINGLE | SWT.READ_ONLY);
		sdkViewer.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());

		sdkViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Shows an SDKEntity by its version string, which is also the text the comparator below
		// sorts on.
		sdkViewer.setLabelProvider(new LabelProvider()
		{

			@Override
			public String getText(Object element)
			{
				if (element instanceof SDKEntity)
				{
					return ((SDKEntity) element).getVersion();
				}
				return super.getText(element);
			}

		});
		// ViewerComparator compares the label texts, and the reversed compareTo lists them in
		// descending text order, so "4.3" appears above "4.2".
		sdkViewer.setComparator(new ViewerComparator(new Comparator<String>()
		{

			public int compare(String o1, String o2)
			{
				return o2.compareTo(o1);
			}
		}));
		// All available SDKs are shown at first; the device listener narrows the list when "iPad"
		// is selected.
		sdkViewer.setInput(IOSSDKLocator.getInstance().getAvailable());

		// One listener instance is registered on the SDK, simulator and display combos.
		ISelectionChangedListener selectionChangeListener = new SelectionChangeListener();
		sdkViewer.addSelectionChangedListener(selectionChangeListener);

		label = new Label(platformGroup, SWT.LEFT);
		label.setText(StringUtil.makeFormLabel(Messages.IOSSimulatorMainLaunchConfigurationTab_simulatorVersionLabel));
		label.setLayoutData(GridDataFactory.swtDefaults().create());

		simulatorsViewer = new ComboViewer(platformGroup, SWT.SINGLE | SWT.READ_ONLY);
		simulatorsViewer.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());
		simulatorsViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The simulators are plain strings, so no label provider is set.
		simulatorsViewer.setInput(IOSSDKLocator.getInstance().getiOSSimulators());
		simulatorsViewer.addSelectionChangedListener(selectionChangeListener);

		label = new Label(platformGroup, SWT.LEFT);
		label.setText(StringUtil.makeFormLabel(Messages.IOSSimulatorMainLaunchConfigurationTab_displayTypeLabel));
		label.setLayoutData(GridDataFactory.swtDefaults().create());

		displayOptionsComboViewer = new ComboViewer(platformGroup, SWT.SINGLE | SWT.READ_ONLY);
		displayOptionsComboViewer.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());
		displayOptionsComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		displayOptionsComboViewer.setLabelProvider(new LabelProvider()
		{

			@Override
			public String getText(Object element)
			{
				if (element instanceof IOSDisplayType)
				{
					return ((IOSDisplayType) element).getName();
				}
				return super.getText(element);
			}

		});
		// Every IOSDisplayType constant is offered, and each is shown by getName.
		displayOptionsComboViewer.setInput(IOSDisplayType.values());
		displayOptionsComboViewer.addSelectionChangedListener(selectionChangeListener);

		// The log level control is appended to the same group, below the iOS combos.
		createLogLevelControl(platformGroup);

		return platformGroup;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		super.setDefaults(configuration);
		// Defaults: device "iPhone", the latest SDK's version (null if none is found), the first
		// simulator (null if the list is empty), and the display type from the preferences, stored
		// by enum name.
		configuration.setAttribute("sim_device", "iPhone");
		SDKEntity sdkEntity = IOSSDKLocator.getInstance().getLatestVersion();
		String[] simulators = IOSSDKLocator.getInstance().getiOSSimulators();
		configuration
				.setAttribute("sdk_version", sdkEntity != null ? sdkEntity
						.getVersion() : null);
		configuration.setAttribute("simulator_version",
				ArrayUtil.isEmpty(simulators) ? null : simulators[0]);
		configuration.setAttribute("display", MobilePreferenceUtil
				.getIOSDisplayType().name());
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);
		try
		{
			// Skipped when iPad support is absent and the combo was never built.
			if (deviceViewer != null)
			{
				deviceViewer.setSelection(new StructuredSelection(configuration.getAttribute(
						"sim_device",
						"iPhone")));
			}

			String sdkVersion = configuration.getAttribute("sdk_version",
					(String) null);
			// The SDK combo changes only when the stored version resolves to a known SDKEntity;
			// otherwise it keeps its current selection.
			if (sdkVersion != null)
			{
				SDKEntity sdkEntity = IOSSDKLocator.getInstance().findVersion(sdkVersion);
				if (sdkEntity != null)
				{
					sdkViewer.setSelection(new StructuredSelection(sdkEntity));
				}
			}

			String simulatorVersion = configuration.getAttribute(
					"simulator_version", (String) null);
			// With simulators [A, B], a stored "B" selects B, while a stored "C" or a missing
			// value selects A; with no simulators at all, the selection is left untouched.
			List<String> simulators = CollectionsUtil.newList(IOSSDKLocator.getInstance().getiOSSimulators());
			if (simulators.contains(simulatorVersion))
			{
				simulatorsViewer.setSelection(new StructuredSelection(simulatorVersion));
			}
			else if (!simulators.isEmpty())
			{
				simulatorsViewer.setSelection(new StructuredSelection(simulators.get(0)));
			}

			// When the attribute is absent, the NON_RETINA name is used as the fallback.
			IOSDisplayType displayType = IOSDisplayType.valueOf(configuration.getAttribute(
					"display", IOSDisplayType.NON_RETINA.name()));
			if (displayType == null)
			{
				displayOptionsComboViewer.setSelection(new StructuredSelection(MobilePreferenceUtil
						.getIOSDisplayType()));
			}
			else
			{
				displayOptionsComboViewer.setSelection(new StructuredSelection(displayType));
			}
		}
		catch (CoreException e)
		{
			// A failed attribute read is logged, and any combos not yet set keep their previous
			// selection.
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);
		// Stores null for the device when the combo does not exist.
		configuration.setAttribute(
				"sim_device",
				deviceViewer != null ? (String) ((IStructuredSelection) deviceViewer.getSelection()).getFirstElement()
						: null);
		// An empty selection yields a null first element, which is then stored as a null
		// "sdk_version".
		SDKEntity sdkEntity = (SDKEntity) ((IStructuredSelection) sdkViewer.getSelection()).getFirstElement();
		configuration.setAttribute("sdk_version",
				sdkEntity != null ? sdkEntity.getVersion() : null);
		String simulatorVersion = (String) ((IStructuredSelection) simulatorsViewer.getSelection()).getFirstElement();
		configuration.setAttribute("simulator_version",
				StringUtil.isEmpty(simulatorVersion) ? null : simulatorVersion);
		IOSDisplayType displayType = ((IOSDisplayType) ((IStructuredSelection) displayOptionsComboViewer.getSelection())
				.getFirstElement());
		configuration.setAttribute("display",
				displayType != null ? displayType.name() : null);
	}

	/**
	 * Accepts the configuration only when the base checks pass and "sdk_version" is set and
	 * resolvable by the locator. A failed attribute read is logged and treated as invalid.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration config)
	{
		if (!super.isValid(config))
		{
			return false;
		}

		try
		{
			// Make sure an SDK is set, and it points to a valid SDK
			String sdkVersion = config.getAttribute("sdk_version", (String) null);
			if (sdkVersion == null || IOSSDKLocator.getInstance().findVersion(sdkVersion) == null)
			{
				setErrorMessage(Messages.IOSSimulatorMainLaunchConfigurationTab_SelectSDK_Message);
				return false;
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	public String getName()
	{
		return Messages.IOSSimulatorMainLaunchConfigurationTab_TabName;
	}

	@Override
	protected boolean isProjectValid(IProject project)
	{
		// The project must pass the base checks and also target iPad or iPhone deployment.
		if (super.isProjectValid(project))
		{
			TitaniumProject tiProject = new TitaniumProject(project);
			if (tiProject.isIPadDeployTarget() || tiProject.isIPhoneDeployTarget())
			{
				return true;
			}
		}
		return false;
	}

	protected String getLaunchConfigurationTypeId()
	{
		// The launch configuration type this tab belongs to.
		return "com.solroro.titanium.mobile.ui.ios.simulator.launchConfigurationType";
	}
}
