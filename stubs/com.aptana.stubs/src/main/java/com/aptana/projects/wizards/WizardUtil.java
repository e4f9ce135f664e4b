// Stand-in for the base IDE's wizard helpers: numbers the steps of a multi-page wizard.
package com.aptana.projects.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

public class WizardUtil
{
	/** Gives each page's title its step number, "Title (2/3)". */
	public static void initStepIndicatorPages(IWizardPage[] pages)
	{
		for (int i = 0; i < pages.length; i++)
		{
			if (pages[i] instanceof WizardPage)
			{
				WizardPage page = (WizardPage) pages[i];
				page.setTitle(page.getTitle() + " (" + (i + 1) + '/' + pages.length + ')'); //$NON-NLS-1$
			}
		}
	}
}
