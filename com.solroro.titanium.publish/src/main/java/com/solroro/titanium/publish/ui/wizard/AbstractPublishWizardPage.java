package com.solroro.titanium.publish.ui.wizard;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.publish.IPublishType;
import com.solroro.titanium.publish.PublishManager;
import com.solroro.titanium.publish.TitaniumPublishPlugin;
import com.aptana.core.util.StatusCollector;
import com.aptana.projects.wizards.IStepIndicatorWizardPage;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the publish wizard's pages: they share the wizard's model and the publish type, and a page is complete
 * while it shows no error.
 */
public abstract class AbstractPublishWizardPage extends WizardPage implements IStepIndicatorWizardPage
{
	protected IPublishType publishType;
	protected Map<String, Object> model;
	protected PublishManager publishManager;
	private final StatusCollector statusCollector = new StatusCollector();

	protected AbstractPublishWizardPage(String pageName, IPublishType publishType, Map<String, Object> model)
	{
		super(pageName);
		this.publishType = publishType;
		this.model = model;
		this.publishManager = TitaniumPublishPlugin.getDefault().getPublishManager();
		setImageDescriptor(publishType.getWizardIcon());
	}

	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.swtDefaults().create());
		setControl(container);
	}

	@Override
	public void setErrorMessage(String newMessage)
	{
		super.setErrorMessage(newMessage);
		setPageComplete(newMessage == null);
	}

	/**
	 * @return the project being published (the model's selected project), or null
	 */
	protected TitaniumProject getTitaniumProject()
	{
		Object project = model.get(PublishWizardConstants.SELECTED_PROJECT);
		return (project instanceof IProject) ? new TitaniumProject((IProject) project) : null;
	}

	protected StatusCollector getStatusCollector()
	{
		return statusCollector;
	}

	/** Keeps the page's values when the wizard finishes. */
	protected void saveSettings()
	{
	}

	/** Checks the page's values and shows the result. */
	protected void validate()
	{
	}

	public abstract String getStepName();
}
