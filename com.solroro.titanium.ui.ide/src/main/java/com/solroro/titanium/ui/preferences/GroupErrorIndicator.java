/*
 * Sums up a status collector's errors and warnings on a preference page. Each collector change
 * calls updateIndicator, which puts one message in the page header and shows or hides an
 * error-coloured label with a details link. The constructor registers with the collector at once,
 * so create must run before the first change is reported, because updateIndicator uses the
 * composite, layout data and container that create stores.
 */
package com.solroro.titanium.ui.preferences;

import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StatusCollector;
import com.aptana.ui.util.SWTUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class GroupErrorIndicator implements IStatusCollectorListener
{
	private Composite composite;
	private PreferencePage preferencePage;
	private StatusCollector statusCollector;
	private GridData gridData;
	private Composite container;

	public GroupErrorIndicator(PreferencePage preferencePage, StatusCollector statusCollector)
	{
		this.preferencePage = preferencePage;
		this.statusCollector = statusCollector;
		statusCollector.addListener(this);
	}

	public void statusChanged(IStatus oldStatus, IStatus newStatus)
	{
		updateIndicator();
	}

	public Composite create(Composite parent, final Composite container, int style, String message, int hSpan)
	{
		this.container = container;
		composite = new Composite(parent, style);
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		// The row is excluded from layout at first, so it takes no space until updateIndicator
		// finds a problem; hSpan lets it stretch across the parent's columns.
		gridData = GridDataFactory.fillDefaults().span(hSpan, 1).exclude(true).create();
		composite.setLayoutData(gridData);

		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		label.setForeground(SWTUtils.getErrorColor());

		Link link = new Link(composite, SWT.NONE);
		link.setText(Messages.GroupErrorIndicator_detailsLinkText);
		link.addMouseListener(new MouseAdapter()
		{

			public void mouseDown(MouseEvent e)
			{
				// The status is built at click time, so the dialog shows the statuses current then
				// rather than those seen at the last update.
				IStatus status = getStatus();
				if (status.isMultiStatus())
				{
					ErrorDialog.openError(container.getShell(), Messages.GroupErrorIndicator_errorDetailsTitle,
							Messages.GroupErrorIndicator_multipleErrorsDetected, status);
				}
				else
				{
					ErrorDialog.openError(container.getShell(), Messages.GroupErrorIndicator_errorDetailsTitle,
							Messages.GroupErrorIndicator_singleErrorDetected, status);
				}
			}

		});

		return composite;
	}

	private IStatus getStatus()
	{
		IStatus[] nonOKStatuses = statusCollector.getStatuses(IStatus.ERROR | IStatus.WARNING);
		if (nonOKStatuses.length > 1)
		{
			// Two or more errors and warnings become children of one MultiStatus so the dialog can
			// list them; a single one is returned as is, and none yields OK.
			return new MultiStatus("com.solroro.titanium.ui.ide", IStatus.OK, nonOKStatuses, //$NON-NLS-1$
					Messages.GroupErrorIndicator_expandMultipleErrors, null);
		}
		else if (nonOKStatuses.length == 1)
		{
			return nonOKStatuses[0];
		}
		return Status.OK_STATUS;
	}

	public void updateIndicator()
	{
		IStatus[] errors = statusCollector.getStatuses(IStatus.ERROR);
		IStatus[] errorsAndWarnings = statusCollector.getStatuses(IStatus.ERROR | IStatus.WARNING);
		boolean hasErrors = errors.length > 0;
		// Warnings are counted as the statuses the wider query adds to the error-only one.
		// Example: 2 errors and 1 warning give lengths 2 and 3, so hasWarnings is true, and
		// because there is more than one status the multiple-errors message wins.
		boolean hasWarnings = errorsAndWarnings.length > errors.length;
		boolean hasErrorsOrWarnings = hasErrors || hasWarnings;

		if (hasErrorsOrWarnings)
		{
			if (errorsAndWarnings.length == 1)
			{
				IStatus status = errorsAndWarnings[0];
				if (status.getSeverity() == IStatus.ERROR)
				{
					// Clears any warning message first so the header shows only the error.
					preferencePage.setMessage(null, IMessageProvider.WARNING);
					preferencePage.setErrorMessage(status.getMessage());
				}
				else
				{
					preferencePage.setErrorMessage(null);
					preferencePage.setMessage(status.getMessage(), IMessageProvider.WARNING);
				}
			}
			else
			{
				if (hasErrors)
				{
					preferencePage.setMessage(null, IMessageProvider.WARNING);
					preferencePage.setErrorMessage(Messages.GroupErrorIndicator_multipleErrorsMessage);
				}
				else if (hasWarnings)
				{
					preferencePage.setErrorMessage(null);
					preferencePage.setMessage(Messages.GroupErrorIndicator_multipleWarningsMessage,
							IMessageProvider.WARNING);
				}
			}
		}
		else
		{
			preferencePage.setMessage(null, IMessageProvider.WARNING);
			preferencePage.setErrorMessage(null);
		}

		composite.setVisible(hasErrorsOrWarnings);
		gridData.exclude = !hasErrorsOrWarnings;
		// Toggling exclude along with visibility and then laying out the container again lets the
		// row appear or collapse without leaving a gap.
		container.layout(true);
	}
}
