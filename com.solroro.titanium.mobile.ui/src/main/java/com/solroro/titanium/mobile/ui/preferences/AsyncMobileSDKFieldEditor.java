/*
 * Field editor whose validity refresh is deferred to a system UI job; the job compares the valid
 * state before and after the inherited check and fires "field_editor_is_valid" when it changed.
 * Edits to the text run the same check at once, and also fire "field_editor_value" when the text
 * differs from the last reported value.
 */
package com.solroro.titanium.mobile.ui.preferences;

import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StatusCollector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

public abstract class AsyncMobileSDKFieldEditor extends MobileSDKFieldEditor
{

	public AsyncMobileSDKFieldEditor(String description, String name, String labelText, Composite parent)
	{
		super(description, name, labelText, parent);
	}

	public AsyncMobileSDKFieldEditor(String description, String name, String labelText, Composite parent,
			StatusCollector errorCollection)
	{
		super(description, name, labelText, parent, errorCollection);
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
					// The before state is read when the job runs, not when it was scheduled.
					boolean oldState = isValid();
					AsyncMobileSDKFieldEditor.super.refreshValidState();
					if (oldState != isValid())
					{
						fireStateChanged("field_editor_is_valid", oldState, isValid()); //$NON-NLS-1$
					}
				}
				catch (Exception e)
				{
					IdeLog.logWarning(MobileUIPlugin.getDefault(), e);
				}
				return Status.OK_STATUS;
			}
		};
		EclipseUtil.setSystemForJob(refreshJob);
		refreshJob.schedule();
	}

	@Override
	protected void valueChanged()
	{
		// Typing means the field no longer shows its default value; the check here runs
		// synchronously rather than through the job.
		setPresentsDefaultValue(false);
		boolean oldState = isValid();
		super.refreshValidState();
		if (isValid() != oldState)
		{
			fireStateChanged("field_editor_is_valid", oldState, isValid()); //$NON-NLS-1$
		}

		String newValue = getTextControl().getText();
		// oldValue is updated only after the event, so listeners get the previous and new text;
		// unchanged text fires nothing.
		if (!newValue.equals(oldValue))
		{
			fireValueChanged("field_editor_value", oldValue, newValue); //$NON-NLS-1$
			oldValue = newValue;
		}
	}
}
