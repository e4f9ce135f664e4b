/*
 * Base for platform preference pages laid out as a grid, storing values in the instance-scope
 * preference node "com.solroro.titanium.mobile". Building the page follows a fixed order: the
 * subclass creates its controls, then an error indicator is built and its collector passed to the
 * subclass, then the subclass's labels and action controls are resized to even column widths. A
 * null error message is replaced by the subclass's SDK error message.
 */
package com.solroro.titanium.mobile.ui.preferences;

import com.solroro.titanium.core.SDKManager;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StatusCollector;
import com.aptana.ui.util.SWTUtils;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public abstract class BasePlatformFieldEditorPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage
{
	protected GroupErrorIndicator errorIndicator;
	private Point size;

	public BasePlatformFieldEditorPreferencePage()
	{
		super(FieldEditorPreferencePage.GRID);
	}

	public void init(IWorkbench workbench)
	{
	}

	@Override
	protected void createFieldEditors()
	{
		// Order matters: the error indicator and the width adjustment both use controls that
		// createMobileOptions creates, so it must run first.
		createMobileOptions();
		createErrorIndicator();
		adjustWidths();
	}

	private void adjustWidths()
	{
		List<Control> labels = getLabels();
		List<Control> actionControls= getActionControls();
		// Make widths of first column consistent. LayoutData based on specified not computed.
		SWTUtils.resizeControlWidthInGrid(labels);
		SWTUtils.resizeControlWidthInGrid(actionControls);
	}
	
	protected abstract List<Control> getLabels();
	protected abstract List<Control> getActionControls();

	protected SDKManager getSDKManager()
	{
		return TitaniumCorePlugin.getDefault().getSDKManager();
	}

	private void createErrorIndicator()
	{
		Composite fieldEditorParent = getFieldEditorParent();
		Composite parent = new Composite(fieldEditorParent, SWT.NONE);
		parent.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
		// Spans both grid columns with a 5-pixel margin so the indicator takes the full page
		// width.
		parent.setLayoutData(GridDataFactory.fillDefaults().span(2, 0).grab(true, false).create());
		
		StatusCollector errorCollection = new StatusCollector();
		errorIndicator = new GroupErrorIndicator(this, errorCollection);
		errorIndicator.create(parent, parent.getParent(), 0, Messages.BasePlatformFieldEditorPreferencePage_errorsIndicatorText,
				1);
		createErrorIndicator(errorCollection);
	}

	@Override
	protected IPreferenceStore doGetPreferenceStore()
	{
		return new ScopedPreferenceStore(EclipseUtil.instanceScope(), "com.solroro.titanium.mobile"); //$NON-NLS-1$
	}

	@Override
	public Point computeSize()
	{
		if (size == null)
		{
			// Computed once and cached; later calls return the same Point, including the added
			// height.
			size = super.computeSize();
			// HACK Guess we're not computing the option's group height properly? We end up with the last item getting cut off
			size.y += 15;
		}
		return size;
	}

	@Override
	public void setErrorMessage(String newMessage)
	{
		// Clearing the message still shows the subclass's SDK error when there is one.
		if (newMessage == null)
		{
			super.setErrorMessage(getSDKErrorMessage());
		}
		else
		{
			super.setErrorMessage(newMessage);
		}
	}

	protected abstract void createErrorIndicator(StatusCollector errorCollection);

	protected abstract void createMobileOptions();

	protected abstract String getSDKErrorMessage();
}
