package com.solroro.titanium.mobile.ui.wizard;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A step of a mobile packaging wizard: a page whose control is a composite that subclasses fill,
 * with the component composite they add, and the name of its step.
 */
public abstract class AbstractMobileWizardPage extends WizardPage
{
	protected Composite componentComposite;

	protected AbstractMobileWizardPage(String name, String title, ImageDescriptor image)
	{
		super(name, title, image);
	}

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.swtDefaults().create());
		setControl(composite);
	}

	/** Shows or hides the component composite, e.g. while a progress view takes its place. */
	public void setComponentCompositeVisibility(boolean visible)
	{
		if (componentComposite != null)
		{
			componentComposite.setVisible(visible);
			if (componentComposite.getLayoutData() instanceof GridData)
			{
				((GridData) componentComposite.getLayoutData()).exclude = !visible;
			}
		}
	}

	/** The name of this page in the wizard's list of steps. */
	public abstract String getStepName();
}
