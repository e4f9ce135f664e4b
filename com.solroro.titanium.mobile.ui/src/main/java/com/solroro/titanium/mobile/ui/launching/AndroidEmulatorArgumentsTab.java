/*
 * Provides a tab with a multi-line text field for free-form emulator arguments, stored in the
 * "arguments" string attribute. createControl builds the field and a button that opens the
 * string-variable dialog and inserts the chosen expression into the field. Every edit schedules
 * the dialog's update job. initializeFrom shows the stored value, or empty text when it is unset.
 * performApply writes the text back and stores null for empty text.
 */
package com.solroro.titanium.mobile.ui.launching;

import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class AndroidEmulatorArgumentsTab extends AbstractLaunchConfigurationTab
{
	/**
	 * Returned by getId to identify this tab.
	 */
	private static final String ID = "com.solroro.titanium.debug.ui.androidEmulatorArgumentsTab"; //$NON-NLS-1$

	private Text fArgsText;

	public void createControl(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, true));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		Group group = new Group(comp, SWT.NONE);
		group.setText(Messages.AndroidEmulatorArgumentsTab_GroupName);
		group.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(group);

		// The field is created without SWT.SINGLE, so it is treated as multi-line in the traverse
		// listener below.
		fArgsText = new Text(group, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		// Ensure tab key is properly trapped by the text control
		fArgsText.addTraverseListener(new TraverseListener()
		{

			public void keyTraversed(TraverseEvent e)
			{
				// Setting doit to true makes SWT perform the traversal instead of delivering the
				// key to the field. Leaving it false keeps the key as text input.
				switch (e.detail)
				{
					// Escape and the page keys always traverse, so Escape still reaches the dialog
					// and the page keys still switch tabs.
					case SWT.TRAVERSE_ESCAPE:
					case SWT.TRAVERSE_PAGE_NEXT:
					case SWT.TRAVERSE_PAGE_PREVIOUS:
					{
						e.doit = true;
					}
						break;
					case SWT.TRAVERSE_RETURN:
					case SWT.TRAVERSE_TAB_PREVIOUS:
					case SWT.TRAVERSE_TAB_NEXT:
					{
						if ((fArgsText.getStyle() & SWT.SINGLE) != 0)
						{
							e.doit = true;
						}
						else
						{
							// In the multi-line field, Tab and Return traverse only when the field
							// is disabled or a modifier such as Ctrl is held. A plain Tab or
							// Return is typed into the arguments.
							if (!fArgsText.isEnabled() || (e.stateMask & SWT.MODIFIER_MASK) != 0)
							{
								e.doit = true;
							}
						}
					}
						break;
				}
			}
		});
		// The 100x40 hint sets the preferred size, and grab lets the field fill the rest of the
		// group.
		GridDataFactory.fillDefaults().grab(true, true).hint(100, 40).applyTo(fArgsText);
		fArgsText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent evt)
			{
				// Lets the dialog refresh its buttons and validation through the inherited update
				// job.
				scheduleUpdateJob();
			}
		});

		Button pgrmArgVariableButton = createPushButton(group, Messages.AndroidEmulatorArgumentsTab_VariablesButtonLabel,
				null);
		pgrmArgVariableButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		pgrmArgVariableButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
				dialog.open();
				// The expression is null when the dialog is cancelled, and then nothing is
				// inserted.
				String variable = dialog.getVariableExpression();
				if (variable != null)
				{
					// insert replaces any selected text, otherwise it inserts at the caret.
					fArgsText.insert(variable);
				}
			}
		});

		setControl(comp);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		// The default is no arguments attribute at all.
		configuration.setAttribute("arguments", (String) null); //$NON-NLS-1$
	}

	public void initializeFrom(ILaunchConfiguration configuration)
	{
		try
		{
			fArgsText.setText(configuration.getAttribute("arguments", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (CoreException ce)
		{
			// The status message is shown as the tab's error and also logged. The field keeps
			// whatever text it had.
			setErrorMessage(MessageFormat.format(Messages.AndroidEmulatorArgumentsTab_ErrorReadingConfigArgs, ce
					.getStatus().getMessage()));
			IdeLog.logError(MobilePlugin.getDefault(), ce);
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		String args = fArgsText.getText();
		// Empty text is stored as null, the same as setDefaults, so cleared text and the default
		// both leave the attribute unset.
		configuration.setAttribute("arguments", StringUtil.isEmpty(args) ? null : args); //$NON-NLS-1$
	}

	public String getName()
	{
		return Messages.AndroidEmulatorArgumentsTab_Name;
	}

	@Override
	public String getId()
	{
		return ID;
	}

	@Override
	public Image getImage()
	{
		// Reuses the debug UI's variables icon for the tab.
		return DebugUITools.getImage(IDebugUIConstants.IMG_VIEW_VARIABLES);
	}
}
