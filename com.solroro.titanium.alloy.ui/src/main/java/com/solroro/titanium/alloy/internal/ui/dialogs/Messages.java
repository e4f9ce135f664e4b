/*
 * Holds the localized strings for the Alloy generation dialogs as public static fields. The static
 * block has Eclipse NLS load the bundle named by BUNDLE_NAME and give each field the value whose
 * key matches the field's name.
 */
package com.solroro.titanium.alloy.internal.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties bundle; it must change if the bundle file or package is moved.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.alloy.internal.ui.dialogs.messages"; //$NON-NLS-1$

	public static String AlloyControllerDialog_controllerResourceTypeLabel;
	public static String AlloyControllerDialog_controllerDialogDescription;
	public static String AlloyControllerDialog_controllerDialogTitle;
	
	public static String AlloyMigrationDialog_migrationResourceTypeLabel;
	public static String AlloyMigrationDialog_migrationDialogDescription;
	public static String AlloyMigrationDialog_migrationDialogTitle;
	
	public static String AlloyWidgetDialog_widgetResourceTypeLabel;
	public static String AlloyWidgetDialog_widgetDialogDescription;
	public static String AlloyWidgetDialog_widgetDialogTitle;

	public static String AlloyModelDialog_columnsLabel;
	public static String AlloyModelDialog_modelAdapterLabel;
	public static String AlloyModelDialog_modelResourceTypeLabel;
	public static String AlloyModelDialog_modelDialogDescription;
	public static String AlloyModelDialog_modelDialogTitle;
	public static String AlloyModelDialog_modelNameColumn;
	public static String AlloyModelDialog_modelTypeColumn;

	/**
	 * BaseAlloyGenerationDialog formats this with the resource type as {0} and the entered name as
	 * {1}.
	 */
	public static String BaseAlloyGenerationDialog_resourceAlreadyExistsError;
	public static String BaseAlloyGenerationDialog_alloyError;
	public static String BaseAlloyGenerationDialog_containerNotAccessibleError;
	public static String BaseAlloyGenerationDialog_containerNullError;
	public static String BaseAlloyGenerationDialog_creatingResources;
	public static String BaseAlloyGenerationDialog_openingResources;
	public static String BaseAlloyGenerationDialog_saveFilesPrompt;
	/**
	 * Formatted with the resource type as {0}, then made into a form label for the name field.
	 */
	public static String BaseAlloyGenerationDialog_typeNameLabel;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
