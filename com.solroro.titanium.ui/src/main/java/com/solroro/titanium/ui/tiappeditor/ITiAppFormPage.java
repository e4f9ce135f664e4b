package com.solroro.titanium.ui.tiappeditor;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.tiapp.TiManifestModel;

import org.eclipse.ui.forms.editor.IFormPage;

/**
 * The public API for the TiApp.xml form page.
 */
public interface ITiAppFormPage extends IFormPage
{
	/**
	 * getTiAppModel
	 * @return ITiAppModel
	 */
	ITiAppModel getTiAppModel();
	
	/**
	 * getManifestModel
	 * @return TiManifestModel
	 */
	TiManifestModel getManifestModel();
	
	/**
	 * getDeployTargetsSection
	 * @return ITiAppSection
	 */
	ITiAppSection getDeployTargetsSection();
	
	/**
	 * getSDKSection
	 * @return ITiAppSection
	 */
	ITiAppSection getSDKSection();
	
	/**
	 * getCloudSection
	 * @return ITiAppSection
	 */
	ITiAppSection getCloudSection();
	
	/**
	 * getBasicSection
	 * @return ITiAppSection
	 */
	ITiAppSection getBasicSection();
	
	/**
	 * getLanguageModulesSection
	 * @return ITiAppSection
	 */
	ITiAppSection getLanguageModulesSection();
	
	/**
	 * getModulesSection
	 * @return ITiAppSection
	 */
	ITiAppSection getModulesSection();
}
