// Stand-in for the base IDE's preference page helpers: a titled group on a page, holding the composite
// that is returned for the group's controls.
package com.aptana.ui.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AptanaPreferencePage
{
	public static Composite createGroup(Composite parent, String text)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		return new Composite(group, SWT.NONE);
	}
}
