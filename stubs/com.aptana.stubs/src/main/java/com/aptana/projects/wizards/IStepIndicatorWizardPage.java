// Stand-in for the base IDE's step indicator page type: a wizard page that names its step.
package com.aptana.projects.wizards;

public interface IStepIndicatorWizardPage
{
	String getStepName();
}
