// Stand-in for the base IDE's template page of the new-project wizard: lists the templates of the wizard's types.
package com.aptana.projects.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.projects.templates.TemplateType;
import com.aptana.projects.ProjectsPlugin;

public class ProjectTemplateSelectionPage extends WizardPage
{
	private final TemplateType[] types;
	private TableViewer viewer;

	public ProjectTemplateSelectionPage(TemplateType[] types)
	{
		super("templateSelectionPage"); //$NON-NLS-1$
		this.types = types;
		setTitle("Project Template"); //$NON-NLS-1$
		setDescription("Select a template for the new project"); //$NON-NLS-1$
	}

	public void createControl(Composite parent)
	{
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider());
		setControl(viewer.getControl());
		// Templates added after the page was shown (a plug-in's start job) are listed too.
		final Runnable refresh = () -> viewer.getControl().getDisplay().asyncExec(() -> {
			if (!viewer.getControl().isDisposed() && viewer.getInput() != null)
			{
				viewer.setInput(getTemplates());
			}
		});
		ProjectsPlugin.getDefault().getTemplatesManager().addListener(refresh);
		viewer.getControl().addDisposeListener(
				e -> ProjectsPlugin.getDefault().getTemplatesManager().removeListener(refresh));
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			IProjectTemplate selected = getSelectedTemplate();
			viewer.setInput(getTemplates());
			if (selected != null)
			{
				viewer.setSelection(new StructuredSelection(selected));
			}
		}
		super.setVisible(visible);
	}

	private List<IProjectTemplate> getTemplates()
	{
		List<IProjectTemplate> templates = new ArrayList<IProjectTemplate>();
		for (TemplateType type : types)
		{
			templates.addAll(ProjectsPlugin.getDefault().getTemplatesManager().getTemplatesForType(type));
		}
		return templates;
	}

	/** The chosen template; the first one when none was chosen. */
	public IProjectTemplate getSelectedTemplate()
	{
		if (viewer != null && !viewer.getSelection().isEmpty())
		{
			return (IProjectTemplate) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		}
		List<IProjectTemplate> templates = getTemplates();
		return templates.isEmpty() ? null : templates.get(0);
	}
}
