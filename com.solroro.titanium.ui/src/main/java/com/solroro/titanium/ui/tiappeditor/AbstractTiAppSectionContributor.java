/*
 * Base class for contributors that add their own controls to one section of the tiapp editor. The
 * section ID comes from the constructor or, for a registry-created instance, from the sectionID
 * attribute in setInitializationData, and both paths reject an empty ID. createControls must run
 * first. It stores the section, managed form and owning ITiAppSection, and the project, model,
 * SDK, dirty and validation calls all delegate to that stored ITiAppSection.
 */
package com.solroro.titanium.ui.tiappeditor;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.SDKEntity;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * An abstract {@link ITiAppSectionContributor} implementation.
 */
public abstract class AbstractTiAppSectionContributor implements ITiAppSectionContributor {
		
	private ITiAppSection tiAppSection;
	private Section section;
	private String sectionId;
	private IManagedForm managedForm;

	/**
	 * Leaves sectionId null. The extension registry fills it through setInitializationData after
	 * creating the instance with this constructor.
	 */
	public AbstractTiAppSectionContributor() {
	}
	
	/**
	 * @param sectionId
	 */
	public AbstractTiAppSectionContributor(String sectionId) {
		if(StringUtil.isEmpty(sectionId)) {
			throw new IllegalArgumentException("Section ID cannot be null or empty");
		}
		this.sectionId = sectionId;
	}

	/**
	 * createControls
	 * @param managedForm
	 * @param tiAppSection
	 * @param section
	 * @return
	 */
	public Composite createControls(Section section, IManagedForm managedForm, ITiAppSection tiAppSection) { 
		this.section = section;
		this.managedForm = managedForm;
		this.tiAppSection = tiAppSection;
		
		FormToolkit toolkit = managedForm.getToolkit();
		// FILL with grabHorizontal stretches the section across the parent's width. TableWrapData
		// only has an effect when the parent uses a TableWrapLayout.
		TableWrapData td = new TableWrapData();
		td.align = TableWrapData.FILL;
		td.grabHorizontal = true;
		section.setLayoutData(td);
		// The returned composite is a child of the section, styled by the form toolkit, and holds
		// the contributor's widgets.
		return toolkit.createComposite(section);
	}
	
	/**
	 * getSectionID
	 * @return
	 */
	public String getSectionID() { 
		return sectionId;
	}
	
	/**
	 * setInitializationData
	 * @param config
	 * @param propertyName
	 * @param data
	 * @throws CoreException
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException { 
		// Overwrites any ID passed to the constructor with the extension's sectionID attribute.
		sectionId = config.getAttribute(TiAppSectionContributionManager.SECTION_ID_ATTR);
		if(StringUtil.isEmpty(sectionId)) {
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.ui", "Section ID cannot be null or empty"));
		}
	}
	
	/**
	 * getFormPage
	 * @return ITiAppFormPage
	 */
	public ITiAppFormPage getFormPage() {
		// Until createControls has stored the owning section, this and the other delegating
		// getters return null, or false for the boolean ones, and markDirty does nothing.
		return tiAppSection == null ? null : tiAppSection.getFormPage();
	}
	
	/**
	 * getProject
	 * @return IProject
	 */
	public IProject getProject() {
		return tiAppSection == null ? null : tiAppSection.getProject();
	}

	/**
	 * getModel
	 * @return ITiAppModel
	 */
	public ITiAppModel getModel() {
		return tiAppSection == null ? null : tiAppSection.getModel();
	}
	
	public Section getSection() {
		return section;
	}
	
	public IManagedForm getManagedForm() {
		return managedForm;
	}
	
	/**
	 * getProjectSDK
	 * @return SDKEntity
	 * @throws CoreException 
	 */
	public SDKEntity getProjectSDK() throws CoreException {
		return tiAppSection == null ? null : tiAppSection.getProjectSDK();
	}
	
	/**
	 * @return boolean
	 */
	public boolean isUpdating() {
		return tiAppSection == null ? false : tiAppSection.isUpdating();
	}

	/**
	 * validate
	 * @return boolean
	 */
	public boolean validate() {
		return tiAppSection == null ? false : tiAppSection.validateSection();
	}
	
	/**
	 * markDirty
	 */
	public void markDirty() {
		if(tiAppSection != null) {
			tiAppSection.markDirty();
		}
	}
	
	/**
	 * Re-lays out the section within the form page.
	 */
	public void layoutSection() {		
		// Re-lays out only this contributor's own section control, through the form page's managed
		// form. It needs createControls to have run.
		this.getFormPage().getManagedForm().getForm().layout(new Control[] {this.getSection()});		
	}
}
