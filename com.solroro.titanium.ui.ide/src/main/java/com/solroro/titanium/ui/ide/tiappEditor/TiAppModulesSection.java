/*
 * Form section that wraps a ModulesTable. The section builds the table into its client composite
 * and forwards the enablement and data updates to it. It always reports valid.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * The modules of tiapp.xml, in a ModulesTable.
 */
public class TiAppModulesSection extends AbstractTiAppSection
{
	private ModulesTable modulesTable;

	public TiAppModulesSection(TiAppFormPage formPage, Composite parent, boolean isDesktop)
	{
		super(formPage, parent, isDesktop, "tiappModulesPart"); //$NON-NLS-1$
	}

	@Override
	protected String getSectionName()
	{
		return Messages.TiAppModulesSection_modulesSectionName;
	}

	@Override
	protected void createControls()
	{
		FormToolkit toolkit = getManagedForm().getToolkit();
		getSection().setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		Composite composite = toolkit.createComposite(getSection());
		composite.setLayout(new GridLayout());
		// The table receives this section, the desktop flag and the project. It must exist before
		// the two update methods below run.
		modulesTable = new ModulesTable(this, isDesktop, getProject());
		modulesTable.createControls(composite, toolkit);
		getSection().setClient(composite);
		toolkit.paintBordersFor(composite);
	}

	@Override
	protected void updateControlsEnablement()
	{
		// Delegates entirely; this section holds no state of its own.
		modulesTable.updateControlsEnablement();
	}

	@Override
	protected void updateControlsData()
	{
		modulesTable.updateControlsData();
	}

	@Override
	public boolean validateSection()
	{
		// No module-level check is made here, so the section always reports valid.
		return true;
	}
}
