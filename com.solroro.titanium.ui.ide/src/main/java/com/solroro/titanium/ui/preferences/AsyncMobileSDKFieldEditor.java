/*
 * Moves validity refreshes onto a scheduled system UI job, so the inherited checks run later on
 * the UI thread, while valueChanged still runs them at once. Both paths save the valid flag first
 * and fire IS_VALID only when the check flips it; valueChanged also fires VALUE when the text
 * differs from the last reported value.
 */
package com.solroro.titanium.ui.preferences;

import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StatusCollector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

/**
 * Superclass for mobile SDK field editors that do validation asynchronously.
 */
public abstract class AsyncMobileSDKFieldEditor extends MobileSDKFieldEditor
{

	public AsyncMobileSDKFieldEditor(String description, String name, String labelText, Composite parent)
	{
		super(description, name, labelText, parent);
	}

	public AsyncMobileSDKFieldEditor(String description, String name, String labelText, Composite parent,
			StatusCollector statusCollector)
	{
		super(description, name, labelText, parent, statusCollector);
	}

	@Override
	protected void refreshValidState()
	{
		Job refreshJob = new UIJob("Refreshing mobile SDK field editor state...") //$NON-NLS-1$
		{

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				try
				{
					boolean oldState = isValid();
					// The qualified super call runs the inherited check; an unqualified call here
					// would schedule yet another job.
					AsyncMobileSDKFieldEditor.super.refreshValidState();
					if (oldState != isValid())
					{
						fireStateChanged(IS_VALID, oldState, isValid());
					}
				}
				catch (Exception e)
				{
					// A failing check is only logged; the job still returns OK.
					IdeLog.logWarning(TitaniumUIIDEPlugin.getDefault(), e);
				}
				return Status.OK_STATUS;
			}
		};
		EclipseUtil.setSystemForJob(refreshJob);
		refreshJob.schedule();
	}

	protected void valueChanged()
	{
		setPresentsDefaultValue(false);
		boolean oldState = isValid();
		super.refreshValidState();

		if (isValid() != oldState)
		{
			fireStateChanged(IS_VALID, oldState, isValid());
		}

		String newValue = getTextControl().getText();
		if (!newValue.equals(oldValue))
		{
			fireValueChanged(VALUE, oldValue, newValue);
			// Updated after firing so listeners get the previous text as the old value.
			oldValue = newValue;
		}
	}

}
