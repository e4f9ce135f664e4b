/*
 * A non-modal title-area dialog that shows a list of task names through a StepsControl and lets
 * callers advance or mark tasks while it stays open. The StepsControl is only built in
 * createDialogArea, so nextTask and setState do nothing until the dialog has been opened, and the
 * only button is an OK-id close button.
 */
package com.solroro.titanium.ui.widget;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class StepsDialog extends TitleAreaDialog
{
	private StepsControl stepsControl;
	private String[] tasks;

	public StepsDialog(Shell parentShell, String... tasks)
	{
		super(parentShell);
		// Opening returns at once, so the caller can keep calling nextTask and setState while the
		// dialog is visible.
		setBlockOnOpen(false);

		this.tasks = tasks;
	}

	public boolean nextTask()
	{
		if (stepsControl != null)
		{
			stepsControl.nextTask();
			return !stepsControl.isDone();
		}
		return false;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		Composite c = new Composite(area, SWT.NONE);
		c.setLayout(GridLayoutFactory.swtDefaults().create());
		c.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		stepsControl = new StepsControl(tasks);
		stepsControl.createControl(c);
		return area;
	}

	public void setState(int taskIndex, StepsControl.STATE state)
	{
		if (stepsControl != null)
		{
			stepsControl.setState(taskIndex, state);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, Messages.StepsDialog_close, true);
	}

}
