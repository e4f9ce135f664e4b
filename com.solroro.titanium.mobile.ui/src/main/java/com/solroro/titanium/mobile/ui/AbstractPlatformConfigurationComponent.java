package com.solroro.titanium.mobile.ui;

import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.ui.mobile.IMobileLaunchConfigurationContributor;
import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StatusCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the platform configuration components: its status collector tells the listeners of each validation.
 * The fields that other plug-ins contribute to the launch type (com.solroro.titanium.ui.launchConfigurationContributors)
 * are shown below the component's own, fed with the configuration's attributes and validated with them; a change in
 * one of them reaches {@link #propertyChange}.
 */
public abstract class AbstractPlatformConfigurationComponent<T> implements IPlatformConfigurationComponent<T>,
		IPropertyChangeListener
{
	protected StatusCollector statusCollector;
	protected IMobileLaunchConfigurationContributor[] contributors = new IMobileLaunchConfigurationContributor[0];
	private final List<ISelectionListener> selectionListeners = new ArrayList<ISelectionListener>();

	public void addStatusCollectorListener(IStatusCollectorListener listener)
	{
		statusCollector.addListener(listener);
	}

	public void addSelectionListener(ISelectionListener listener)
	{
		selectionListeners.add(listener);
	}

	/** Tells the selection listeners that the combo's choice changed. */
	protected void fireSelectionChangedEvent(Combo combo)
	{
		for (ISelectionListener listener : selectionListeners)
		{
			listener.selectionChanged(combo.getText());
		}
	}

	/** A contributed field changed: validate again. */
	public void propertyChange(PropertyChangeEvent event)
	{
		validate();
	}

	/** Loads the contributors of that launch type (none for a null type) and listens to their changes. */
	protected void loadContributors(String launchConfigurationTypeId)
	{
		if (launchConfigurationTypeId != null)
		{
			contributors = TitaniumUIPlugin.getDefault().getMobileLaunchConfigurationContributionRegistry()
					.getContributors(launchConfigurationTypeId, "run"); //$NON-NLS-1$
			for (IMobileLaunchConfigurationContributor contributor : contributors)
			{
				contributor.addListener(this);
			}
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
			contributor.setDefaults(project, attributes);
			contributor.initialize(project, attributes);
		}
	}

	protected void restoreContributors(IProject project, Map<String, Object> attributes)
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

	/** The first error a contributor reports, else OK. */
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
		return Status.OK_STATUS;
	}
}
