// Stand-in for the base IDE's new-project main page type: where the project goes.
package com.aptana.projects.wizards;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.IWizardPage;

public interface IWizardProjectCreationPage extends IWizardPage
{
	IProject getProjectHandle();

	boolean useDefaults();

	IPath getLocationPath();

	URI getLocationURI();
}
