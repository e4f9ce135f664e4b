package com.solroro.titanium.ui.tiappeditor;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * An interface for elements that contributes controls to the TiApp.xml section. The class that implements this interface
 * must have a public, nullary constructor.
 */
public interface ITiAppSectionContributor extends IExecutableExtension {
	
	/**
	 * getSectionID
	 * @return
	 */
	String getSectionID();
	
	/**
	 * 
	 * @param managedForm
	 * @param tiAppSection
	 * @param section
	 * @return
	 */
	Composite createControls(Section section, IManagedForm managedForm, ITiAppSection tiAppSection);
	
	/**
	 * updateControlsEnablement
	 */
	void updateControlsEnablement();
	
	/**
	 * updateControlsData
	 */
	void updateControlsData();
}
