/*
 * Builds the overview form page for tiapp.xml from the model and manifest model passed in by the
 * editor. The body is a two-column table-wrap layout. The left column holds the basic and SDK
 * sections plus either deploy targets for mobile models or language modules for desktop ones.
 * Mobile models also get a right column with modules and, when ACS is enabled, a cloud section.
 * Sections are registered with the managed form, and the getters hand them to callers such as the
 * editor's save, returning null for sections not built for this model type.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.acs.ACSManager;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.tiapp.TiManifestModel;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.solroro.titanium.ui.tiappeditor.ITiAppFormPage;
import com.aptana.core.util.StringUtil;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class TiAppFormPage extends FormPage implements ITiAppFormPage
{

	/**
	 * Id that the editor's findPage uses to locate this page during save.
	 */
	public static final String PAGE_ID = "TIAPP_FORM"; //$NON-NLS-1$

	/**
	 * Section fields stay null until createFormContent runs, and those not built for this model
	 * type stay null after it.
	 */
	private TiAppBasicSection basicSection;
	private TiAppDeployTargetsSection deploymentSection;
	private TiAppLanguageModulesSection languageModulesSection;
	private TiAppSDKSection sdkSection;
	private TiAppModulesSection modulesSection;
	private TiAppCloudSection cloudSection;
	private ITiAppModel tiAppModel;
	private TiManifestModel tiManifestModel;

	public TiAppFormPage(FormEditor editor, ITiAppModel tiAppModel,
			TiManifestModel tiManifestModel)
	{
		super(editor, PAGE_ID, Messages.TiAppFormPage_overviewLabel);

		this.tiAppModel = tiAppModel;
		this.tiManifestModel = tiManifestModel;
	}

	@Override
	protected void createFormContent(IManagedForm managedForm)
	{
		super.createFormContent(managedForm);
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		// Two equal-width columns with the spacing and margins from createTableWrapLayout.
		form.getBody().setLayout(createTableWrapLayout(true, 2));

		// Set the icon of the form
		form.setImage(TitaniumUIIDEPlugin.getImage("/icons/tiapp.png")); //$NON-NLS-1$

		String appName = TiAppModelUtil.getAppName(tiAppModel);
		// An empty name skips capitalizing, since charAt(0) would throw, and goes into the title
		// unchanged. Example: myApp is capitalized to MyApp and then passed through
		// StringUtil.quote.
		if (!"".equals(appName)) { //$NON-NLS-1$
			appName = StringUtil.quote(Character.toUpperCase(appName.charAt(0))
					+ appName.substring(1));
		}
		form.setText(NLS.bind(
				Messages.TiAppFormPage_titaniunConfigurationTitle, appName));
		// Decorate the form
		toolkit.decorateFormHeading(form.getForm());

		// Show the field message decorations at the bottom right
		getManagedForm().getMessageManager().setDecorationPosition(
				SWT.BOTTOM | SWT.RIGHT);

		/***********************************************************************
		 * Left column
		 **********************************************************************/
		Composite child = toolkit.createComposite(form.getBody());
		// Nested layout without equal columns, so sections in this column size to their content.
		TableWrapLayout layout = new TableWrapLayout();
		layout.makeColumnsEqualWidth = false;
		child.setLayout(layout);
		
		boolean isDesktop = TiAppModelUtil.isDesktopModel(tiAppModel);
		
		// Basic settings section component
		basicSection = new TiAppBasicSection(this, child, isDesktop);
		// The basic section joins the managed form at once, while the SDK section built next is
		// added only at the end, after every other part.
		managedForm.addPart(basicSection);

		// SDK section component
		sdkSection = new TiAppSDKSection(this, child, isDesktop);

		// Mobile models get deploy targets and desktop models get language modules, so exactly one
		// of these two fields is set.
		if(!isDesktop) {
			// Deploy targets
			deploymentSection = new TiAppDeployTargetsSection(this, child);
			managedForm.addPart(deploymentSection);
		} else {
			// Language modules
			languageModulesSection = new TiAppLanguageModulesSection(this, child);
			managedForm.addPart(languageModulesSection);
		}

		/***********************************************************************
		 * Right column
		 **********************************************************************/
		if (!isDesktop) {
			// Only mobile models get a right column; for desktop models the second column of the
			// body stays empty.
			child = toolkit.createComposite(form.getBody());
			layout = new TableWrapLayout();
			layout.makeColumnsEqualWidth = false;
			child.setLayout(layout);

			// Modules section component
			modulesSection = new TiAppModulesSection(this, child, isDesktop);
			managedForm.addPart(modulesSection);

			// Cloud section component
			if (ACSManager.isACSEnabled()) {
				// Whether ACS is enabled is checked once, at page creation, and getCloudSection
				// returns null when it was not.
				cloudSection = new TiAppCloudSection(this, child, isDesktop);
				managedForm.addPart(cloudSection);
			}
		}

		// Add sdk section to manager now
		managedForm.addPart(sdkSection);
	}

	/**
	 * Example: createTableWrapLayout(true, 2) gives two equal columns, 20 px horizontal and 18 px
	 * vertical spacing, 12 px top and bottom margins and 5 px side margins.
	 */
	public static TableWrapLayout createTableWrapLayout(
			boolean isEqualColumnsWidth, int numColumns)
	{
		TableWrapLayout l = new TableWrapLayout();
		l.horizontalSpacing = 20;
		l.verticalSpacing = 18;
		l.topMargin = 12;
		l.bottomMargin = 12;
		l.leftMargin = 5;
		l.rightMargin = 5;
		l.makeColumnsEqualWidth = isEqualColumnsWidth;
		l.numColumns = numColumns;
		return l;
	}

	public ITiAppModel getTiAppModel()
	{
		return tiAppModel;
	}

	public TiManifestModel getManifestModel()
	{
		return tiManifestModel;
	}

	public TiAppDeployTargetsSection getDeployTargetsSection()
	{
		// Null for desktop models; the editor's save reads deploy targets through this.
		return deploymentSection;
	}

	public TiAppSDKSection getSDKSection()
	{
		return sdkSection;
	}

	public TiAppCloudSection getCloudSection()
	{
		// Null for desktop models or when ACS was disabled at page creation.
		return cloudSection;
	}

	public TiAppBasicSection getBasicSection()
	{
		return basicSection;
	}

	public TiAppLanguageModulesSection getLanguageModulesSection()
	{
		// Set only for desktop models.
		return languageModulesSection;
	}
	
	public TiAppModulesSection getModulesSection()
	{
		// Null for desktop models.
		return modulesSection;
	}
}
