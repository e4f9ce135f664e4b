package com.solroro.titanium.mobile.ui;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;

import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StatusCollector;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.ui.mobile.IMobileLaunchConfigurationContributor;

/**
 * Base of the platform configuration components: its status collector tells the listeners of each validation,
 * and the settings contributed to the launch configuration type it configures are shown, read and checked with its
 * own.
 */
public abstract class AbstractPlatformConfigurationComponent<T> implements IPlatformConfigurationComponent<T>,
		IPropertyChangeListener
{
	protected StatusCollector statusCollector;
	private IMobileLaunchConfigurationContributor[] contributors = new IMobileLaunchConfigurationContributor[0];

	public void addStatusCollectorListener(IStatusCollectorListener listener)
	{
		statusCollector.addListener(listener);
	}

	/** A contributor's settings changed; the component shown with them may check them again. */
	public void propertyChange(PropertyChangeEvent event)
	{
	}

	/** Reads the contributors of the launch configuration type; they tell this component of their changes. */
	protected void loadContributors(String launchConfigurationTypeId)
	{
		contributors = TitaniumUIPlugin.getDefault().getMobileLaunchConfigurationContributionRegistry()
				.getContributors(launchConfigurationTypeId, "run"); //$NON-NLS-1$
		for (IMobileLaunchConfigurationContributor contributor : contributors)
		{
			contributor.addListener(this);
		}
	}

	protected void createContributedContents(Composite parent)
	{
		for (IMobileLaunchConfigurationContributor contributor : contributors)
		{
			contributor.createControls(parent);
		}
	}

	protected void initializeContributors(IProject project, Map<String, Object> attributes)
	{
		for (IMobileLaunchConfigurationContributor contributor : contributors)
		{
			contributor.initialize(project, attributes);
		}
	}

	protected void applyContributors(IProject project, Map<String, Object> attributes)
	{
		for (IMobileLaunchConfigurationContributor contributor : contributors)
		{
			contributor.performApply(project, attributes);
		}
	}

	/** The first error a contributor finds, or null. */
	protected IStatus validateContributors(IProject project, Map<String, Object> attributes)
	{
		for (IMobileLaunchConfigurationContributor contributor : contributors)
		{
			IStatus status = contributor.validate(project, attributes);
			if (status != null && status.matches(IStatus.ERROR))
			{
				return status;
			}
		}
		return null;
	}
}
