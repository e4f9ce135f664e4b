// Stand-in for the base IDE's preference page helpers: a titled group on a page.
package com.aptana.ui.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AptanaPreferencePage
{
	/**
	 * A titled group; returns the composite inside it that takes the group's contents (pages hide a
	 * whole group through its parent's grid data).
	 */
	public static Composite createGroup(Composite parent, String text)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		Composite contents = new Composite(group, SWT.NONE);
		contents.setLayout(new GridLayout());
		contents.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		return contents;
	}
}
