// Stand-in for the base IDE's new-project main page: the platform's project name and location page.
package com.aptana.projects.wizards;

import com.aptana.core.projects.templates.IProjectTemplate;

import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

public class CommonWizardNewProjectCreationPage extends WizardNewProjectCreationPage implements
		IWizardProjectCreationPage
{
	public CommonWizardNewProjectCreationPage(String pageName, IProjectTemplate projectTemplate)
	{
		super(pageName);
	}
}
