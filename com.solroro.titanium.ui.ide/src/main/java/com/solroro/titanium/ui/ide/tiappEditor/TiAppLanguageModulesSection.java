package com.solroro.titanium.ui.ide.tiappEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * The language modules section of a desktop application's tiapp.xml. Desktop applications are
 * not built by this product: the section names itself and holds no controls.
 */
public class TiAppLanguageModulesSection extends AbstractTiAppSection
{
	public TiAppLanguageModulesSection(TiAppFormPage formPage, Composite parent)
	{
		super(formPage, parent, true, "tiappLanguageModulesPart"); //$NON-NLS-1$
	}

	@Override
	protected String getSectionName()
	{
		return "Language Modules"; //$NON-NLS-1$
	}

	@Override
	protected void createControls()
	{
		getSection().setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	}

	@Override
	protected void updateControlsEnablement()
	{
	}

	@Override
	protected void updateControlsData()
	{
	}

	@Override
	public boolean validateSection()
	{
		return true;
	}
}
