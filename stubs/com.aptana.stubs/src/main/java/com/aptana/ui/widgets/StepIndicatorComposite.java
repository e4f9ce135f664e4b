// Stand-in for the base IDE's wizard step bar; the product only declares a field of this type, so it is a plain composite.
package com.aptana.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

public class StepIndicatorComposite extends Composite
{
	public StepIndicatorComposite(Composite parent)
	{
		super(parent, SWT.NONE);
		setLayout(new RowLayout());
	}
}
