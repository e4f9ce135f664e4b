/*
 * Mirrors the ERROR and WARNING entries of a StatusCollector onto a preference page's message area
 * and onto an error row. The row holds a label and a details link and is collapsed while no
 * problem exists. The constructor subscribes to the collector, and each status change calls
 * updateIndicator. create must run before the first change, because updateIndicator uses the
 * composite, grid data and container that only create sets. The details link builds a status from
 * the collector at click time and shows it in an ErrorDialog.
 */
package com.solroro.titanium.mobile.ui.preferences;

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

	private GridData gridData;
	private Composite container;
	private Composite composite;
	private PreferencePage preferencePage;
	private StatusCollector statusCollector;

	public GroupErrorIndicator(PreferencePage preferencePage, StatusCollector statusCollector)
	{
		this.preferencePage = preferencePage;
		this.statusCollector = statusCollector;
		// Subscribing here means a status change reported before create() reaches updateIndicator
		// while composite and gridData are still null.
		this.statusCollector.addListener(this);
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
		// Excluded from layout at first, so the row takes no space until updateIndicator finds a
		// problem.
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
				// The status is gathered on each click, so the dialog reflects the collector at
				// that moment rather than at creation.
				IStatus status = getStatus();
				if (status.isMultiStatus())
				{
					ErrorDialog.openError(
							container.getShell(),
							Messages.GroupErrorIndicator_errorDetailsTitle,
							Messages.GroupErrorIndicator_multipleErrorsDetected,
							status
						);
				}
				else
				{
					ErrorDialog.openError(
							container.getShell(),
							Messages.GroupErrorIndicator_errorDetailsTitle,
							Messages.GroupErrorIndicator_singleErrorDetected,
							status
						);
				}
			}
		});

		return composite;
	}

	private IStatus getStatus()
	{
		// Example: two errors and one warning give a MultiStatus with three children; a single
		// problem is returned as it is; none gives OK_STATUS.
		IStatus[] nonOKStatuses = statusCollector.getStatuses(IStatus.ERROR | IStatus.WARNING);
		if (nonOKStatuses.length > 1)
		{
			// MultiStatus takes the highest severity among the children given here, so the OK code
			// does not make it an OK status.
			return new MultiStatus(
				"com.solroro.titanium.mobile.ui", //$NON-NLS-1$
				IStatus.OK,
				nonOKStatuses,
				Messages.GroupErrorIndicator_expandMultipleErrors,
				null
			);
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

		boolean hasErrors = (errors.length > 0);
		// Warnings are counted as the difference. For example, 1 error and 2 warnings give lengths
		// 1 and 3, so both flags are true.
		boolean hasWarnings = (errorsAndWarnings.length > errors.length);
		boolean hasErrorsOrWarnings = hasErrors || hasWarnings;
		
		if (hasErrorsOrWarnings)
		{
			// A single problem shows its own message; several are summarised by a generic message
			// below.
			if (errorsAndWarnings.length == 1)
			{
				IStatus status = errorsAndWarnings[0];
				if (status.getSeverity() == IStatus.ERROR)
				{
					// The warning message is cleared before the error is set, so the two never
					// appear together.
					preferencePage.setMessage(null, IMessageProvider.WARNING);
					preferencePage.setErrorMessage(null);
					preferencePage.setMessage(status.getMessage(), IMessageProvider.ERROR);
				}
				else
				{
					preferencePage.setErrorMessage(null);
					preferencePage.setMessage(status.getMessage(), IMessageProvider.WARNING);
				}
			}
			else if (hasErrors)
			{
				// With several problems and at least one error, the page shows the multiple-errors
				// text as its error message.
				preferencePage.setMessage(null, IMessageProvider.WARNING);
				preferencePage.setErrorMessage(Messages.GroupErrorIndicator_multipleErrorsMessage);
			}
			// If there is no errors, but only warnings
			else if (hasWarnings)
			{
				preferencePage.setErrorMessage(null);
				preferencePage.setMessage(Messages.GroupErrorIndicator_multipleWarningsMessage, IMessageProvider.WARNING);
			}
		}
		else
		{
			preferencePage.setMessage(null, IMessageProvider.WARNING);
			preferencePage.setErrorMessage(null);			
		}

		composite.setVisible(hasErrorsOrWarnings);
		// Exclude follows visibility so a hidden row frees its space; the container is then laid
		// out again to apply the change.
		gridData.exclude = !hasErrorsOrWarnings;

		container.layout(true);
	}
}
