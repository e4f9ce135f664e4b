package com.solroro.titanium.mobile.ui;

import com.aptana.core.util.IStatusCollectorListener;

import org.eclipse.swt.widgets.Composite;

/**
 * A platform's packaging settings, shown in a wizard page or a launch tab: it holds a configuration, draws its
 * controls, and reports its validation to the status listeners.
 */
public interface IPlatformConfigurationComponent<T>
{
	/**
	 * Told when the component's selection changes.
	 */
	interface ISelectionListener
	{
		void selectionChanged(Object newSelection);
	}

	Composite createContents(Composite parent);

	/** Shows the configuration's values again. */
	void refreshContents();

	/** Checks the values, reporting to the status listeners. */
	void validate();

	/** Writes the values into the configuration. */
	void saveSettings();

	void setConfiguration(T configuration);

	T getConfiguration();

	void addStatusCollectorListener(IStatusCollectorListener listener);
}
