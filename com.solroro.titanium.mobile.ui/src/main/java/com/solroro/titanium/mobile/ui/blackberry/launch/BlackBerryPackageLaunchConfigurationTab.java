/*
 * Edits the BlackBerry packaging settings of a launch configuration in the launch dialog. One
 * BlackBerryConfiguration object is shared by the tab and the packaging component that the
 * constructor creates. initializeFrom fills that object from the stored attributes. The component
 * edits it, and performApply writes it back as attributes. The tab listens to the component's
 * status collector, and it lists only projects that pass the base check and that TitaniumProject
 * marks as a BlackBerry deploy target.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKEntity;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKTools;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryConfiguration;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.launching.BaseTitaniumMobileLaunchConfigurationTab;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

@SuppressWarnings("restriction")
public class BlackBerryPackageLaunchConfigurationTab extends BaseTitaniumMobileLaunchConfigurationTab
		implements IStatusCollectorListener {

	/**
	 * The constructor passes this instance to the packaging component, and initializeFrom passes
	 * it again, so the tab and the component read and write the same object.
	 */
	protected BlackBerryConfiguration blackBerryConfiguration = new BlackBerryConfiguration();

	public BlackBerryPackageLaunchConfigurationTab() {
		packagingComponent = new BlackBerryPackagingComponent(blackBerryConfiguration);
		// Status that the component sets in validate reaches this tab through the
		// IStatusCollectorListener callbacks.
		packagingComponent.addStatusCollectorListener(this);
	}

	@Override
	protected void updateConfiguration() {
		// A null selection keeps the project that was set before, so clearing the selection never
		// removes it.
		IProject project = getSelectedProject();
		if (project != null) {
			blackBerryConfiguration.setProject(project);
		}
	}

	@Override
	protected Group createPlatformControl(Composite subComp) {
		Group blackBerryGroup = super.createPlatformControl(subComp);

		Composite packageComposite = packagingComponent.createContents(blackBerryGroup);
		// Lets the packaging controls span both columns of the platform group and take the spare
		// width.
		packageComposite.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());

		return blackBerryGroup;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		super.performApply(configuration);

		// When the configuration reports no Titanium project, only the base class attributes are
		// applied.
		if (blackBerryConfiguration.getTiProject() != null) {
			// Must run before the SDK is read below, because saveSettings stores the latest
			// located SDK in the configuration, and that SDK becomes sdk_version.
			packagingComponent.saveSettings();
			configuration.setAttribute("blackberry_distribute_path",
					blackBerryConfiguration.getDistributionLocation());
			SDKEntity sdk = blackBerryConfiguration.getSDKEntity();
			if (sdk != null) {
				configuration.setAttribute("sdk_version", sdk.getVersion()); //$NON-NLS-1$
			}
			IProject project = blackBerryConfiguration.getProject();
			// A closed or missing project leaves any ATTR_PROJECT_NAME already stored unchanged.
			if (project != null && project.isAccessible()) {
				configuration.setAttribute("ATTR_PROJECT_NAME", project.getName()); //$NON-NLS-1$
			}
			// The keystore password comes from the BlackBerry tools each time, not from anything
			// edited in this tab.
			BlackBerryLaunchConfigurationUtil.setKeystorePassword(configuration,
					BlackBerrySDKTools.getKeystorePassword());
		}
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		super.initializeFrom(configuration);

		try {
			// A configuration without this attribute gives an empty distribution location.
			blackBerryConfiguration.setDistributionLocation(
					configuration.getAttribute("blackberry_distribute_path", "")); //$NON-NLS-1$ //$NON-NLS-2$

			BlackBerrySDKEntity sdk = BlackBerryLaunchConfigurationUtil.getConfiguredSDK(configuration);
			if (sdk != null) {
				blackBerryConfiguration.setSDKEntity(sdk);
			}

			// If ATTR_PROJECT_NAME is absent or empty, the text of the base tab's project label is
			// used instead, so a new configuration still gets a project.
			IProject project = null;
			String projectName = configuration.getAttribute("ATTR_PROJECT_NAME", (String) null); //$NON-NLS-1$
			if (StringUtil.isEmpty(projectName)) {
				projectName = getProjectLabel().getText();
			}
			if (StringUtil.isEmpty(projectName) == false) {
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				// getProject returns a handle even for a name with no project, so the
				// accessibility check below decides whether the project is used.
				project = workspace.getRoot().getProject(projectName);
			}
			if (project != null && project.isAccessible()) {
				blackBerryConfiguration.setProject(project);
			}

			// Passes the configuration again so the component works on the values just loaded.
			packagingComponent.setConfiguration(blackBerryConfiguration);
		} catch (CoreException e) {
			// A CoreException skips the rest of the try block, so fields not yet set keep their
			// earlier values; the error is logged under the distribution debug scope.
			IdeLog.logError(MobileUIPlugin.getDefault(), e,
					"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
		}
		// Sits outside the try block so the component's controls are refreshed even when reading
		// the attributes failed.
		packagingComponent.refreshContents();
	}

	@Override
	protected boolean isProjectValid(IProject project) {
		try {
			if (super.isProjectValid(project) == false) {
				return false;
			}

			return new TitaniumProject(project).isBlackBerryDeployTarget();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The id of the packager launch configuration type that this tab serves.
	 */
	protected String getLaunchConfigurationTypeId() {
		return "com.solroro.titanium.mobile.blackberry.packager.launchConfigurationType"; //$NON-NLS-1$
	}
}
