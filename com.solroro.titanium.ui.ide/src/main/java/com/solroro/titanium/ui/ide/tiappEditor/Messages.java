/*
 * Localized strings for the tiapp.xml editor's dialogs, modules table and sections, read by other
 * classes as plain static fields; for example, TiAppModulesSection takes its section name from
 * TiAppModulesSection_modulesSectionName.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import org.eclipse.osgi.util.NLS;

/**
 * Each field name must match a key in the messages bundle. NLS fills the fields in when the class
 * loads.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, so NLS looks for messages.properties and its locale
	 * variants in this package.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.ide.tiappEditor.messages";//$NON-NLS-1$

	/**
	 * Each field's name is prefixed with the class that uses it. If a field has no matching key in
	 * the bundle, NLS fills it with a "missing message" placeholder rather than failing, so a
	 * renamed field or key only shows up as odd text in the UI.
	 */
	public static String ModuleEditDialog_deploymentTypeLink;
	public static String ModuleEditDialog_development;
	public static String ModuleEditDialog_editDialogVersionsMessageTitle;
	public static String ModuleEditDialog_editVersionDialogMessage;
	public static String ModuleEditDialog_latestVersionLabel;
	public static String ModuleEditDialog_modulePropertiesDialogTitle;
	public static String ModuleEditDialog_production;
	public static String ModuleEditDialog_test;
	public static String ModuleSelectionDialog_moduleSelectionLineWithAPI;
	public static String ModuleSelectionDialog_moduleSelectionLineWithoutAPI;
	public static String ModuleSelectionDialog_versionsDescription;
	public static String ModulesTable_addModulesDialogTitle;
	public static String ModulesTable_moduleNotSupported;
	public static String ModulesTable_moduleTableHeader;
	public static String ModulesTable_platformNotSupported;
	public static String ModulesTable_unknown;
	public static String ModulesTable_versionNotSupported;
	public static String TiAppBasicSection_iconOverrideDialogText;
	public static String TiAppBasicSection_iconOverrideDialogTitle;
	public static String TiAppDeployTargetsSection_deploymentTargets;
	public static String TiAppDeployTargetsSection_missingBlackBerryNDKInfo;
	public static String TiAppDeployTargetsSection_noCheckedDeploymentTargetsError;
	public static String TiAppDeployTargetsSection_noDeployTargetCreated;
	public static String TiAppDeployTargetsSection_noDeployTargetsDetected;
	public static String TiAppDeployTargetsSection_sdkConfigure;
	public static String TiAppDeployTargetsSection_whyDisabledLabel;
	public static String TiAppEditor_UpdateContentAssistJob_lbl;
	public static String TiAppFormPage_overviewLabel;
	public static String TiAppFormPage_titaniunConfigurationTitle;
	public static String TiAppModulesSection_modulesSectionName;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; only the static fields are used.
	 */
	private Messages() {
	}
}
