package com.solroro.titanium.ui.tiappeditor;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.SDKEntity;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * An interface for the {@link TiAppSection} to be used by any sub-element that is contained within the section.
 * 
 */
public interface ITiAppSection {
	
	/**
	 * getFormPage
	 * @return
	 */
	ITiAppFormPage getFormPage();
	
	/**
	 * 
	 * @return {@link IProject}
	 */
	IProject getProject();
	
	/**
	 * getModel
	 * @return {@link ITiAppModel}
	 */
	ITiAppModel getModel();
	
	/**
	 * 
	 * @return {@link SDKEntity}
	 * @throws CoreException 
	 */
	SDKEntity getProjectSDK() throws CoreException;
	
	/**
	 * AbstractTiAppSectionContributor delegates every other member of this interface, but never
	 * calls refresh.
	 */
	void refresh();
	
	/**
	 * 
	 * @return boolean
	 */
	boolean isUpdating();

	/**
	 * 
	 * @return boolean
	 */
	boolean validateSection();
	
	/**
	 * markDirty
	 */
	void markDirty();
}
