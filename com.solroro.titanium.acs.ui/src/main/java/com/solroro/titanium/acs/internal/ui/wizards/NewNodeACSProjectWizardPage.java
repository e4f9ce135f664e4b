/*
 * Project name and location page for the Node.ACS wizard that adds one check after the base
 * validation.
 */
package com.solroro.titanium.acs.internal.ui.wizards;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.projects.wizards.CommonWizardNewProjectCreationPage;

public class NewNodeACSProjectWizardPage extends CommonWizardNewProjectCreationPage
{
	public NewNodeACSProjectWizardPage(IProjectTemplate projectTemplate)
	{
		super("basicNewProjectPage", projectTemplate); //$NON-NLS-1$
	}
	
	@Override
	protected boolean validatePage()
	{
		if (!super.validatePage())
		{
			return false;
		}
		
		// Blocks only when there is no logged-in user and no ACS binary path; either one is enough
		// to continue.
		if(getNodeManager().getUser() == null && getNodeManager().getACSBinaryPath()==null){
			setErrorMessage(com.solroro.titanium.acs.core.Messages.NodeACSManager_Binary_Not_Installed);
			return false;
		}
		
		// Clears any error left by an earlier failed check.
		setErrorMessage(null);
		return true;
	}
	
	protected INodeACSManager getNodeManager(){
		return ACSCorePlugin.getDefault().getNodeACSManager();
	}
}
