/*
 * Main tab for Android simulator launches: it adds API-level and screen-type combos and a
 * log-level control to the inherited platform group, and maps them to the "sdk_version", "abi" and
 * "screen_type" attributes. The screen list depends on the chosen SDK. Changing the SDK refills
 * the list through updateScreenTypes, which keeps the previous screen when the new SDK offers it.
 * initializeFrom selects the SDK before the screen type so the list is already filled. isValid
 * rejects a version/ABI pair that is not installed and a missing screen type.
 */
package com.solroro.titanium.mobile.ui.launching;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.preferences.AndroidSDKSorter;
import com.solroro.titanium.ui.launching.BaseTitaniumLaunchConfigurationTab;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;

import java.util.Collections;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class AndroidSimulatorMainLaunchConfigurationTab extends BaseTitaniumLaunchConfigurationTab
{

	/**
	 * Holds installed Android SDK entities sorted by AndroidSDKSorter. Its selection decides what
	 * screenTypeViewer lists.
	 */
	private ComboViewer sdkViewer;
	/**
	 * Holds the skin names of the selected SDK. It stays empty until an SDK is selected.
	 */
	private ComboViewer screenTypeViewer;

	@Override
	protected Group createPlatformControl(Composite parent)
	{
		Group platformGroup = super.createPlatformControl(parent);
		Label label;

		// API Level
		label = new Label(platformGroup, SWT.LEFT);
		label.setText(StringUtil.makeFormLabel(Messages.AndroidSimulatorMainLaunchConfigurationTab_API_Label));
		sdkViewer = new ComboViewer(platformGroup, SWT.READ_ONLY | SWT.DROP_DOWN);
		sdkViewer.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());
		sdkViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The SDK list is read once, when the control is built.
		sdkViewer.setInput(AndroidSDKLocator.getInstance().getAvailable());
		sdkViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				setDirty(true);
				// The screen list is refilled before the dialog update, so that update sees skins
				// belonging to the new SDK.
				updateScreenTypes();
				updateLaunchConfigurationDialog();
			}
		});
		sdkViewer.setSorter(new AndroidSDKSorter());

		// Screen Type
		label = new Label(platformGroup, SWT.LEFT);
		label.setText(StringUtil.makeFormLabel(Messages.AndroidSimulatorMainLaunchConfigurationTab_Screen_Label));
		label.setLayoutData(GridDataFactory.swtDefaults().create());
		screenTypeViewer = new ComboViewer(platformGroup, SWT.READ_ONLY | SWT.DROP_DOWN);
		screenTypeViewer.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());
		screenTypeViewer.setContentProvider(ArrayContentProvider.getInstance());
		screenTypeViewer.setLabelProvider(new LabelProvider());
		screenTypeViewer.setInput(Collections.emptyList());
		screenTypeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				setDirty(true);
				updateLaunchConfigurationDialog();
			}
		});

		// add an option for log-level filtering
		createLogLevelControl(platformGroup);
		return platformGroup;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		super.setDefaults(configuration);

		// Null when there is no default SDK, in which case version, ABI and skins are all stored
		// as null.
		AndroidSDKEntity sdkEntity = (AndroidSDKEntity) AndroidSDKLocator.getDefaultVersion();
		configuration.setAttribute("sdk_version", //$NON-NLS-1$
				(sdkEntity != null) ? sdkEntity.getVersion() : null);
		configuration.setAttribute("abi", //$NON-NLS-1$
				(sdkEntity != null) ? sdkEntity.getABI() : null);

		List<String> skins = (sdkEntity != null) ? sdkEntity.getSkins() : null;
		String defaultScreenType = AndroidSDKLocator.getDefaultScreenType();
		// Fallback order is the global default screen type, then the default SDK's first skin,
		// then null. With no global default and skins [a, b], "a" is stored.
		configuration.setAttribute("screen_type", //$NON-NLS-1$
				(!StringUtil.isEmpty(defaultScreenType)) ? defaultScreenType : (!CollectionsUtil.isEmpty(skins) ? skins
						.get(0) : null));

		// setup the default log-level filtering process
		configuration.setAttribute("process_factory_id", //$NON-NLS-1$
				"com.solroro.titanium.mobile.ui.androidLogLevelFilteringProcessFactory"); //$NON-NLS-1$
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);

		try
		{
			// SDK
			// The SDK the launch uses: the configured version and ABI, else the default SDK. If no
			// installed SDK matches, the previous selection stays.
			SDKEntity sdkEntity = null;
			try
			{
				sdkEntity = AndroidLaunchConfigurationUtil.getConfiguredSDK(configuration);
			}
			catch (CoreException e)
			{
				// no installed SDK matches
			}
			if (sdkEntity != null)
			{
				// Selecting an SDK fires the SDK listener, which refills the screen list before
				// the screen type is chosen below.
				sdkViewer.setSelection(new StructuredSelection(sdkEntity));
			}

			// Screen Type
			String screenType = configuration.getAttribute("screen_type", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (StringUtil.isEmpty(screenType))
			{
				// Try the global default before just going with the first option
				screenType = AndroidSDKLocator.getDefaultScreenType();
			}
			if (!StringUtil.isEmpty(screenType))
			{
				// A name that is not in the current skin list leaves the combo with no selection.
				screenTypeViewer.setSelection(new StructuredSelection(screenType));
			}
			else
			{
				// select the first element if possible
				@SuppressWarnings("unchecked")
				List<String> input = (List<String>) screenTypeViewer.getInput();
				// The input is either the initial empty list or the skins of the selected SDK.
				if (!CollectionsUtil.isEmpty(input))
				{
					screenTypeViewer.setSelection(new StructuredSelection(input.get(0)));
				}
			}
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

		// An empty selection yields a null element, so version and ABI are stored as null, which
		// isValid then rejects.
		AndroidSDKEntity sdkEntity = (AndroidSDKEntity) ((IStructuredSelection) sdkViewer.getSelection()).getFirstElement();
		configuration.setAttribute("sdk_version", //$NON-NLS-1$
				(sdkEntity != null) ? sdkEntity.getVersion() : null);
		configuration.setAttribute("abi", //$NON-NLS-1$
				(sdkEntity != null) ? sdkEntity.getABI() : null);
		String screenType = (String) ((IStructuredSelection) screenTypeViewer.getSelection()).getFirstElement();
		configuration.setAttribute("screen_type", (screenType != null) ? screenType : null); //$NON-NLS-1$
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
			String abi = configuration.getAttribute("abi", (String) null); //$NON-NLS-1$
			// Version and ABI together must match an installed SDK. A null version fails without
			// any lookup.
			if (sdkVersion == null || AndroidSDKLocator.getInstance().findVersion(sdkVersion, abi) == null)
			{
				setErrorMessage(Messages.AndroidSimulatorMainLaunchConfigurationTab_SelectAPI_Message);
				return false;
			}
			String screenType = configuration.getAttribute("screen_type", (String) null); //$NON-NLS-1$
			// Only presence is checked here. The name is not compared against the SDK's skins.
			if (screenType == null)
			{
				setErrorMessage(Messages.AndroidSimulatorMainLaunchConfigurationTab_SelectScreen_Message);
				return false;
			}
		}
		catch (CoreException e)
		{
			// A failure reading attributes makes the tab invalid without setting an error message.
			IdeLog.logError(MobilePlugin.getDefault(), e);
			return false;
		}
		return true;
	}

	public String getName()
	{
		return Messages.AndroidSimulatorMainLaunchConfigurationTab_TabName;
	}

	/**
	 * Refills the screen list for the selected SDK. If the previous screen was x and the new skins
	 * are [y, x], x stays selected. With [y, z], y is selected.
	 */
	private void updateScreenTypes()
	{
		List<String> skins = null;
		SDKEntity sdkEntity = (SDKEntity) ((IStructuredSelection) sdkViewer.getSelection()).getFirstElement();
		// An empty selection or a non-Android entity leaves skins null, which gives an empty list.
		if (sdkEntity instanceof AndroidSDKEntity)
		{
			skins = ((AndroidSDKEntity) sdkEntity).getSkins();
		}
		// The selection is captured before setInput and re-applied afterwards. It only sticks if
		// the new list holds the same name.
		ISelection previousSelection = screenTypeViewer.getSelection();
		screenTypeViewer.setInput((skins != null) ? skins : Collections.emptyList());
		screenTypeViewer.setSelection(previousSelection);
		if (screenTypeViewer.getSelection().isEmpty())
		{
			if (!CollectionsUtil.isEmpty(skins))
			{
				screenTypeViewer.setSelection(new StructuredSelection(skins.get(0)));
			}
		}
	}

	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.mobile.ui.android.simulator.launchConfigurationType"; //$NON-NLS-1$
	}

	@Override
	protected boolean isProjectValid(IProject project)
	{
		// The project must pass the base checks and also have Android as a deploy target.
		if (super.isProjectValid(project))
		{
			TitaniumProject tiProject = new TitaniumProject(project);
			if (tiProject.isAndroidDeployTarget())
			{
				return true;
			}
		}
		return false;
	}

}
