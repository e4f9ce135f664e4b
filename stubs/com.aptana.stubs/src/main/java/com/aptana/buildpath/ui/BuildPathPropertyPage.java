// Stand-in for the base IDE's project build path page (Properties > JavaScript Build Path): lists the
// entries that the contributors to com.aptana.stubs.buildPathContributors add to the project's build path.
package com.aptana.buildpath.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.dialogs.PropertyPage;

import com.aptana.buildpath.core.BuildPathContributorsRegistry;
import com.aptana.buildpath.core.IBuildPathEntry;

public class BuildPathPropertyPage extends PropertyPage
{
	@Override
	protected Control createContents(Composite parent)
	{
		noDefaultAndApplyButton();
		List list = new List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		for (IBuildPathEntry entry : BuildPathContributorsRegistry.getBuildPathEntries())
		{
			list.add(entry.toString());
		}
		return list;
	}
}
