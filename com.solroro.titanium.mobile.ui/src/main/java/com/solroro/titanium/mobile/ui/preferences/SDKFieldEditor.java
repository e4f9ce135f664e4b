package com.solroro.titanium.mobile.ui.preferences;

import com.aptana.core.util.StatusCollector;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Field editor for the SDK path preference
 */
public abstract class SDKFieldEditor extends DirectoryFieldEditor
{
	/**
	 * Only errorFont is created by this class, so dispose releases only errorFont.
	 */
	private Font defaultFont;
	private Font errorFont;
	private Color defaultColor;
	private Color errorColor;
	private Button changeControl;

	/**
	 * Collects the statuses of all field editors on the preference page.
	 */
	protected StatusCollector statusCollector;

	/**
	 * The result status plainly for the SDK field editor.
	 */
	protected IStatus status;

	public SDKFieldEditor(String name, String labelText, Composite parent)
	{
		this(name, labelText, parent, null);
	}

	public SDKFieldEditor(String name, String labelText, Composite parent, StatusCollector statusCollector)
	{
		super(name, labelText, parent);

		this.statusCollector = statusCollector;
		this.errorColor = SWTUtils.getErrorColor();
		setErrorMessage(null);
	}

	/**
	 * Replaces the collector. Later statuses go to the new collector, and earlier ones stay in the
	 * old one.
	 */
	public void setStatusCollection(StatusCollector statusCollector)
	{
		this.statusCollector = statusCollector;
	}

	/**
	 * Sets status with the given status.
	 * 
	 * @param status
	 */
	public void setStatus(IStatus status)
	{
		// Non-OK messages get the field label as a prefix. For example, with the label "SDK
		// Path:", the message "missing" becomes "[SDK Path] missing".
		if (!status.isOK())
		{
			status = appendFieldNamePrefix(status);
		}
		// Without a collector, the status is dropped, the label is left unchanged, and getStatus
		// keeps its previous value.
		if (this.statusCollector != null)
		{
			this.status = status;
			this.statusCollector.setStatus(status, this);
			// Warnings keep the normal label style. Only errors switch the label to bold and the
			// error color.
			updateLabel(status.getSeverity() != IStatus.ERROR);
		}
	}

	/**
	 * A convenient method that creates an IStatus from the given parameters and then sets the status. A prefix will be
	 * prepended to the message which consists of the label name of this field editor. There is no prefix added if the
	 * status is OK.
	 */
	public void setStatus(int severity, String message)
	{
		IStatus status = new Status(severity, "com.solroro.titanium.ui.ide", message); //$NON-NLS-1$
		setStatus(status);
	}

	public IStatus getStatus()
	{
		return status;
	}

	@Override
	public void setValidateStrategy(int value)
	{
		// Whatever strategy is asked for, validation runs on every keystroke.
		super.setValidateStrategy(VALIDATE_ON_KEY_STROKE);
	}

	@Override
	protected void createControl(Composite parent)
	{
		super.createControl(parent);

		Label labelControl = getLabelControl();

		defaultColor = labelControl.getForeground();

		defaultFont = labelControl.getFont();
		FontData[] boldFont = SWTUtils.boldFont(defaultFont);
		// The bold font is measured only to size the label, and then the default font is restored.
		errorFont = new Font(UIUtils.getDisplay(), boldFont);
		labelControl.setFont(errorFont);
		int errorFontWidth = labelControl.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		labelControl.setFont(defaultFont);
		// Reserve the bold font's width so the layout doesn't shift when the label switches to the error font.
		labelControl.setLayoutData(GridDataFactory.swtDefaults().hint(errorFontWidth, SWT.DEFAULT).create());
	}

	@Override
	protected Button getChangeControl(Composite parent)
	{
		changeControl = super.getChangeControl(parent);
		changeControl.setLayoutData(GridDataFactory.swtDefaults().create());
		return changeControl;
	}

	/**
	 * These overrides let the superclass show errors only when no collector is set. With a
	 * collector, setStatus drives the label instead.
	 */
	@Override
	public void setErrorMessage(String message)
	{
		if (statusCollector == null)
		{
			super.setErrorMessage(message);
			updateLabel(message == null);
		}
	}

	@Override
	protected void clearErrorMessage()
	{
		if (statusCollector == null)
		{
			super.clearErrorMessage();
			updateLabel(true);
		}
	}

	@Override
	protected void showErrorMessage(String msg)
	{
		if (statusCollector == null)
		{
			super.showErrorMessage(msg);
		}
	}

	private void updateLabel(boolean isValid)
	{
		// The label may be null before createControl has run.
		Label labelControl = getLabelControl();
		if (labelControl != null)
		{
			labelControl.setForeground(isValid ? defaultColor : errorColor);
			labelControl.setFont(isValid ? defaultFont : errorFont);
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (errorFont != null)
		{
			errorFont.dispose();
		}
	}

	public void setLabelWidth(int x)
	{
		Label labelControl = getLabelControl();
		if (labelControl != null)
		{
			// Relies on createControl having set GridData on the label.
			GridData layoutData = (GridData) labelControl.getLayoutData();
			layoutData.widthHint = x;
		}
	}

	public Button getChangeButton()
	{
		return changeControl;
	}

	public Label getLabel()
	{
		return getLabelControl();
	}

	/**
	 * Creates a new IStatus with the same properties as the given status, replacing the original message with the
	 * concatenation of a bracketed field label prefix and the original message.
	 */
	private IStatus appendFieldNamePrefix(IStatus status)
	{
		String labelText = getLabelText();
		// A trailing colon is dropped before the label is bracketed.
		if (labelText.endsWith(":")) //$NON-NLS-1$
		{
			labelText = labelText.substring(0, labelText.length() - 1);
		}
		String prefix = MessageFormat.format("[{0}] ", labelText); //$NON-NLS-1$
		// A MultiStatus keeps its children. A plain Status keeps its severity, plugin, code and
		// exception.
		if (status.isMultiStatus())
		{
			return new MultiStatus(status.getPlugin(), status.getCode(), status.getChildren(), prefix
					+ status.getMessage(), status.getException());
		}
		else
		{
			return new Status(status.getSeverity(), status.getPlugin(), status.getCode(), prefix + status.getMessage(),
					status.getException());
		}
	}
}
