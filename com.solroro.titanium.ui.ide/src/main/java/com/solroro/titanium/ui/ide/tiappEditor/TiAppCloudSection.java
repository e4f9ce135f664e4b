/*
 * Read-only form section that shows the application's cloud services API key for each key type,
 * looked up through TiAppModelUtil. It writes nothing to the model, so it has no listeners and
 * always validates.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.acs.ACSManager;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * The cloud services keys of the application (the acs-*-development/production properties).
 */
public class TiAppCloudSection extends AbstractTiAppSection
{
	/**
	 * EnumMap iterates in the enum's declaration order, so updateControlsData walks the rows in
	 * the order createControls built them.
	 */
	private Map<ACSManager.ACSAppKeyType, Label> keyLabels;

	public TiAppCloudSection(TiAppFormPage formPage, Composite parent, boolean isDesktop)
	{
		super(formPage, parent, isDesktop, "tiappCloudPart"); //$NON-NLS-1$
	}

	@Override
	protected String getSectionName()
	{
		return "Cloud Services"; //$NON-NLS-1$
	}

	@Override
	protected void createControls()
	{
		FormToolkit toolkit = getManagedForm().getToolkit();
		getSection().setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		Composite composite = toolkit.createComposite(getSection());
		composite.setLayout(new GridLayout(2, false));
		keyLabels = new EnumMap<ACSManager.ACSAppKeyType, Label>(ACSManager.ACSAppKeyType.class);
		// One row per key type: a caption of the type's suffix plus " API key:", and a value label
		// that grows to fill the second column.
		for (ACSManager.ACSAppKeyType type : ACSManager.ACSAppKeyType.values())
		{
			toolkit.createLabel(composite, type.getSuffix() + " API key:"); //$NON-NLS-1$
			Label label = toolkit.createLabel(composite, ""); //$NON-NLS-1$
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			keyLabels.put(type, label);
		}
		getSection().setClient(composite);
	}

	@Override
	protected void updateControlsEnablement()
	{
	}

	@Override
	protected void updateControlsData()
	{
		for (Map.Entry<ACSManager.ACSAppKeyType, Label> entry : keyLabels.entrySet())
		{
			ACSManager.ACSAppKey key = TiAppModelUtil.getACSAppKey(getModel(), entry.getKey());
			// "not enabled" is shown both when no key is found and when the key has no API key.
			entry.getValue().setText(key == null || key.getAPIKey() == null ? "not enabled" : key.getAPIKey()); //$NON-NLS-1$
		}
	}

	@Override
	public boolean validateSection()
	{
		// Labels cannot be edited, so there is nothing to flag.
		return true;
	}
}
