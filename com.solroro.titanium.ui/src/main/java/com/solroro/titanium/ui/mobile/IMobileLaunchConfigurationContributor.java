package com.solroro.titanium.ui.mobile;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Adds settings of its own to the Titanium launch configuration tabs of a type; contributed to
 * com.solroro.titanium.ui.launchConfigurationContributors. It reads and writes the configuration's
 * attributes, and tells its listeners when its options change.
 */
public interface IMobileLaunchConfigurationContributor
{
	Composite createControls(Composite parent);

	void setDefaults(IProject project, Map<String, Object> attributes);

	void initialize(IProject project, Map<String, Object> attributes);

	void performApply(IProject project, Map<String, Object> attributes);

	IStatus validate(IProject project, Map<String, Object> attributes);

	void addListener(IPropertyChangeListener listener);

	void removeListener(IPropertyChangeListener listener);
}
