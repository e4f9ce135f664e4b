package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.tiapp.TiManifestModel;
import com.solroro.titanium.ui.tiappeditor.ITiAppFormPage;
import com.solroro.titanium.ui.tiappeditor.ITiAppSection;
import com.solroro.titanium.ui.tiappeditor.ITiAppSectionContributor;
import com.solroro.titanium.ui.tiappeditor.TiAppSectionContributionManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A section of the tiapp.xml overview page. The constructor builds the controls (initialize), and
 * the sections contributed to its id through 016's tiappSectionsContributors add theirs below.
 */
public abstract class AbstractTiAppSection extends SectionPart implements ITiAppSection
{
	protected TiAppFormPage formPage;
	protected boolean isDesktop;
	private boolean updating;
	private ITiAppSectionContributor[] contributors;

	public AbstractTiAppSection(TiAppFormPage formPage, Composite parent, boolean isDesktop, String id)
	{
		super(parent, formPage.getManagedForm().getToolkit(), Section.TITLE_BAR | Section.TWISTIE);
		this.formPage = formPage;
		this.isDesktop = isDesktop;
		initialize(id);
	}

	protected void initialize(String identifier)
	{
		getSection().setText(getSectionName());
		createControls();
		contributors = TiAppSectionContributionManager.getContributors(identifier);
		for (ITiAppSectionContributor contributor : contributors)
		{
			contributor.createControls(getSection(), getManagedForm(), this);
		}
	}

	protected abstract String getSectionName();

	protected abstract void createControls();

	protected abstract void updateControlsEnablement();

	protected abstract void updateControlsData();

	public abstract boolean validateSection();

	/**
	 * The form of the page; the section uses it before the page adds it as a part.
	 */
	@Override
	public IManagedForm getManagedForm()
	{
		return formPage.getManagedForm();
	}

	public ITiAppFormPage getFormPage()
	{
		return formPage;
	}

	public ITiAppModel getModel()
	{
		return formPage.getTiAppModel();
	}

	public IProject getProject()
	{
		IResource resource = formPage.getEditor().getEditorInput().getAdapter(IResource.class);
		return resource == null ? null : resource.getProject();
	}

	/**
	 * @return the installed SDK that tiapp.xml names
	 */
	public SDKEntity getProjectSDK() throws CoreException
	{
		String version = TiAppModelUtil.getSDKVersion(getModel());
		SDKEntity sdk = TitaniumMobileSDKLocator.getInstance().findVersion(version);
		if (sdk == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, TitaniumCorePlugin.PLUGIN_ID, "No Titanium SDK " //$NON-NLS-1$
					+ version));
		}
		return sdk;
	}

	public boolean isUpdating()
	{
		return updating;
	}

	/**
	 * Reads the model into the controls, then updates their enablement and the form messages.
	 */
	@Override
	public void refresh()
	{
		updating = true;
		try
		{
			updateControlsData();
			for (ITiAppSectionContributor contributor : contributors)
			{
				contributor.updateControlsData();
			}
		}
		finally
		{
			updating = false;
		}
		updateControlsEnablement();
		for (ITiAppSectionContributor contributor : contributors)
		{
			contributor.updateControlsEnablement();
		}
		validateSection();
		// the model keeps the unsaved changes that the controls now show
		boolean dirty = isDirty();
		super.refresh();
		if (dirty)
		{
			super.markDirty();
		}
	}

	/**
	 * The sections write the manifest on save only, so until then its change keeps a dirty section dirty when the page
	 * is left.
	 */
	@Override
	public void commit(boolean onSave)
	{
		TiManifestModel manifest = formPage.getManifestModel();
		if (onSave || manifest == null || !manifest.isDirty())
		{
			super.commit(onSave);
		}
	}

	@Override
	public void markDirty()
	{
		if (!updating)
		{
			super.markDirty();
			validateSection();
		}
	}
}
