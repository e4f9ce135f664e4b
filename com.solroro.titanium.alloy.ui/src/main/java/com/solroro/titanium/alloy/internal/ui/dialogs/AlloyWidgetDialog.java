package com.solroro.titanium.alloy.internal.ui.dialogs;

import org.eclipse.core.runtime.IPath;

/**
 * Generates a widget with "alloy generate widget NAME": its folder under app/widgets with widget.json and the
 * widget's controller, view and style.
 */
public class AlloyWidgetDialog extends BaseAlloyGenerationDialog
{
	private static final String WIDGET = "widget"; //$NON-NLS-1$

	/**
	 * @param appFolder
	 *            the app folder of the Alloy project, which holds widgets
	 */
	public AlloyWidgetDialog(IPath appFolder)
	{
		super(new IPath[] { appFolder.append("widgets") }, Messages.AlloyWidgetDialog_widgetDialogTitle, //$NON-NLS-1$
				Messages.AlloyWidgetDialog_widgetDialogDescription);
	}

	@Override
	protected IPath[] getPathsToOpen()
	{
		IPath widget = getContainersPaths()[0].append(getAlloyResourceName());
		return new IPath[] { widget.append(WIDGET + JSON_EXTENSION), widget.append("controllers").append(WIDGET + JS_EXTENSION), //$NON-NLS-1$
				widget.append("views").append(WIDGET + ".xml"), widget.append("styles").append(WIDGET + ".tss") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	protected String[] getCommandArguments()
	{
		return new String[] { "generate", WIDGET, getAlloyResourceName() }; //$NON-NLS-1$
	}

	@Override
	public String getAlloyResourceType()
	{
		return Messages.AlloyWidgetDialog_widgetResourceTypeLabel;
	}
}
